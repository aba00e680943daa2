/*
 * Abstract FileSource subclass whose only code passes the file to the superclass constructor.
 */
package app.io;

import java.io.File;

public abstract class AbstractFileSource extends FileSource {

    public AbstractFileSource(final File file) {
        super(file);
    }
}
