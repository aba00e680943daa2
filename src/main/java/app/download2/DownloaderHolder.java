/*
 * Holds the single shared Downloader, created when this class is initialized.
 */
package app.download2;

public abstract class DownloaderHolder {
    public static final Downloader downloader = new Downloader();
}
