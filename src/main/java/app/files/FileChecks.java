package app.files;

import java.io.File;

/** Small checks on file paths. */
public final class FileChecks
{
    private FileChecks()
    {
    }

    /** True for a non-empty path naming an existing file. */
    public static boolean exists(String path)
    {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
