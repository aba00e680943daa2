package upload;

import java.util.HashMap;

/** Storage uploads in progress by upload id. */
public final class UploadRegistry
{
    public final HashMap tasks = new HashMap();
}
