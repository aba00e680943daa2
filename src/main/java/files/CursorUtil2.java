package files;

public final class CursorUtil2 {

    private CursorUtil2() {
    }

    /** The extension of path with its dot (".mp3"), or "" when the file name has none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot) : "";
    }
}
