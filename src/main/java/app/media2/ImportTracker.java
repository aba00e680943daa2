package app.media2;

import java.util.HashMap;

import app.download2.FileUtils;

/** Logs a file opened into a tool: which entry (kind), the tool's name and the file's type. */
public final class ImportTracker
{
    private ImportTracker()
    {
    }

    public static void track(int kind, String tool, String path)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("kind", kind);
        params.put("tool", tool);
        if (path != null) params.put("file_type", FileUtils.getExtension(path));
        Analytics.sendEvent(params, "import_file");
    }
}
