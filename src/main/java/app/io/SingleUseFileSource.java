/*
 * Wraps a file so that getFile hands it out only on the first call.
 */
package app.io;

import java.io.File;

public final class SingleUseFileSource extends FileSource {

    public boolean consumed;

    public SingleUseFileSource(File file) {
        super(file);
    }

    @Override
    public File getFile() {
        // Every call after the first returns null, since this class never resets consumed.
        if (consumed) {
            return null;
        }
        consumed = true;
        return file;
    }
}
