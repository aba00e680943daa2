package app.media2;

/**
 * The single shared UploadSemaphore, created when this class is first loaded.
 */
public abstract class AppConstants {
    public static final MediaLibrary helper = new MediaLibrary();
}
