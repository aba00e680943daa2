package recording;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Merged holder. As the recorder's waveform: the collected amplitudes, their count and the
 * reduced peaks. As a disk cache (chord results): one "key.chords" file per key in directory,
 * written with Java serialization, trimmed to maxBytes by dropping the oldest files.
 */
public final class DiskCache {
    // waveform role
    public Object amplitudes;
    public Object peakBuffer;
    public long sampleCount;

    // disk cache role
    public File directory;
    public long maxBytes;
    public Object lock = new Object();

    /** Stores value (Serializable) under key. */
    public void put(String key, Object value) throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File file = new File(directory, key + ".chords");
        File tmp = new File(directory, key + ".chords.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeObject((Serializable) value);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot write " + file);
        }
    }

    /** Reads a value stored by put. */
    public static Object read(File file) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return in.readObject();
        }
    }

    /** Deletes the oldest files until the directory holds at most maxBytes; keep is never deleted. */
    public void trim(Object keep) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        String keepName = keep == null ? null : String.valueOf(keep);
        for (File f : files) {
            if (total <= maxBytes) break;
            if (keepName != null && f.getName().startsWith(keepName)) continue;
            long len = f.length();
            if (f.delete()) total -= len;
        }
    }
}
