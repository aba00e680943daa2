/*
 * Contract for deleting a file, which may throw IOException, with a shared default.
 */
package storage.files;

import java.io.File;
import java.io.IOException;

public interface FileDeleter {
    public static final DefaultFileDeleter DEFAULT = new DefaultFileDeleter();

    void delete(File f) throws IOException;
}
