package app.files;

import java.io.File;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

/**
 * The feedback library's files (pictures picked for a message, the message time map) live under
 * the app's files dir in "feedback".
 */
public final class AppStorage {

    private static volatile AppStorage instance;

    public static AppStorage getInstance() {
        if (instance == null) {
            synchronized (AppStorage.class) {
                if (instance == null) {
                    instance = new AppStorage();
                }
            }
        }
        return instance;
    }

    public File getRootDir() {
        File dir = new File(App.getContext().getFilesDir(), "feedback");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
