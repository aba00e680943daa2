package metadata;

/** Stream-level headers of a progressive download (e.g. Icy metadata), which make it unseekable. */
public final class StreamHeaders
{
    public final String name;

    public StreamHeaders(String name)
    {
        this.name = name;
    }
}
