package app.convert;

/** The batch converter's settings: the extension, with its dot, that files are converted to. */
public final class ConvertConfig
{
    public String extension = ".mp3";
}
