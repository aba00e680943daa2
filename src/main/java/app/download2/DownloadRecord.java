/*
 * Mutable pair of a download URL and its target file, passed as event data.
 */
package app.download2;

import java.io.File;

public final class DownloadRecord {

    public String url;
    public File file;

}
