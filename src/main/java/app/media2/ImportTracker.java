package app.media2;

/** Logs a file opened into a tool: which entry (kind), the tool's name and the file's type. */
public final class ImportTracker
{
    private ImportTracker()
    {
    }

    public static void track(int kind, String tool, String path)
    {
        Analytics.logOpenBySystem(kind, tool, path);
    }
}
