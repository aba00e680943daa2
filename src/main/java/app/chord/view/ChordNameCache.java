/*
 * Builds display names for chords and runs queued chord-view jobs one after another on a single
 * worker thread. formatChordName turns a slash suffix given as a scale degree into a named bass
 * note, and parseFingering turns a fingering string into ints. drainQueue only peeks at the head
 * of pending and starts a job when busy is clear. ChordTask kind 0 polls that head, clears busy
 * and calls drainQueue again, which lets the entries run one by one.
 */
package app.chord.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.dispatch.SwitchRunnable;

import app.cache.BitmapLruCache;

import chord.view.Chord;

import text.Strings;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordView;

/**
 * Formats chord names and processes queued chord views one at a time on a
 * single background thread.
 */
public final class ChordNameCache {
    public static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    public static final HashMap SUFFIX_DEGREES = new HashMap();
    public static final HashMap ENHARMONIC_NAMES = new HashMap();
    public static final ChordNameCache INSTANCE;
    public HashMap fingeringCache;
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public final ArrayBlockingQueue pending = new ArrayBlockingQueue(100);
    public final BitmapLruCache lruCache = new BitmapLruCache(100);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // Semitones above the root for each degree suffix; for example, b3 is 3 and 7 is 11.
        SUFFIX_DEGREES.put("b2", 1); SUFFIX_DEGREES.put("2", 2);
        SUFFIX_DEGREES.put("b3", 3); SUFFIX_DEGREES.put("3", 4);
        SUFFIX_DEGREES.put("4", 5); SUFFIX_DEGREES.put("b5", 6);
        SUFFIX_DEGREES.put("5", 7); SUFFIX_DEGREES.put("b6", 8);
        SUFFIX_DEGREES.put("6", 9); SUFFIX_DEGREES.put("b7", 10);
        SUFFIX_DEGREES.put("7", 11);
        // Only these three sharps are shown in flat form when used as bass notes.
        ENHARMONIC_NAMES.put("D#", "Eb");
        ENHARMONIC_NAMES.put("G#", "Ab");
        ENHARMONIC_NAMES.put("A#", "Bb");
        INSTANCE = new ChordNameCache();
    }

    public static String formatChordName(Chord chord) {
        String chordName = chord.chordName;
        if (chordName.startsWith("h")) {
            chordName = chordName.substring(1);
        }
        String slashLabel = null;
        if (!TextUtils.isEmpty(chordName) && chordName.contains("/")) {
            int slashIdx = chordName.indexOf('/');
            String quality = chordName.substring(0, slashIdx);
            String bassRaw = chordName.substring(slashIdx + 1);
            if (!TextUtils.isEmpty(bassRaw)) {
                char first = bassRaw.charAt(0);
                // Only a suffix that does not start with a note letter A to G is read as a degree.
                // A bass such as G, or a suffix missing from SUFFIX_DEGREES, leaves the name as
                // given.
                if (first < 'A' || first > 'G') {
                    Integer bassOffset = (Integer) SUFFIX_DEGREES.get(bassRaw);
                    if (bassOffset != null) {
                        String root = chord.tone;
                        int rootIdx = -1;
                        // Flat roots are matched by hand because NOTE_NAMES holds only sharps; an
                        // unknown root leaves rootIdx at -1 and no slash label is made.
                        if ("Eb".equals(root)) {
                            rootIdx = 3;
                        } else if ("Ab".equals(root)) {
                            rootIdx = 8;
                        } else if ("Bb".equals(root)) {
                            rootIdx = 10;
                        } else {
                            for (int i = 0; i < 12; i++) {
                                if (NOTE_NAMES[i].equals(root)) {
                                    rootIdx = i;
                                    break;
                                }
                            }
                        }
                        if (rootIdx >= 0) {
                            // Offsets wrap at 12: root A (9) with degree 7 (11) gives 20 % 12 = 8,
                            // which is G#, shown as Ab.
                            String bassNote = NOTE_NAMES[(bassOffset + rootIdx) % 12];
                            String enh = (String) ENHARMONIC_NAMES.get(bassNote);
                            if (enh != null) bassNote = enh;
                            // The qualities min, m and minor get the m/ prefix and anything else
                            // gets a bare slash; for example, root C with m/b3 gives m/ with bass
                            // Eb.
                            slashLabel = Strings.prefixed("min".equals(quality) || "m".equals(quality) || "minor".equals(quality) ? "m/" : "/", bassNote);
                        }
                    }
                }
            }
        }
        // With no derived bass, the name after the h strip is combined with the tone unchanged.
        if (slashLabel != null) return Strings.combine(chord.tone, slashLabel);
        return Strings.combine(chord.tone, chordName);
    }

    public static int[] parseFingering(String str) {
        char[] chars = str.toCharArray();
        int[] fingers = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // x marks a skipped string as -1. Lowercase letters count from 10 ('a' is 97 - 87 =
            // 10), and other chars are read as digits ('3' gives 3).
            if (chars[i] == 'x') {
                fingers[i] = -1;
            } else if (chars[i] >= 'a') {
                fingers[i] = chars[i] - 87;
            } else {
                fingers[i] = chars[i] - '0';
            }
        }
        return fingers;
    }

    public final void drainQueue() {
        // The unlocked check is a fast exit; the check repeated inside the class lock keeps two
        // callers from both starting a job.
        if (this.busy.get()) return;
        ChordViewRef ref = (ChordViewRef) this.pending.peek();
        if (ref == null) return;
        Chord chord = ref.chord;
        ChordView view = ref.viewRef == null ? null : (ChordView) ref.viewRef.get();
        if (chord != null && view != null) {
            synchronized (ChordNameCache.class) {
                if (!this.busy.get()) {
                    this.busy.set(true);
                    this.executor.execute(new SwitchRunnable(14, this, chord));
                }
            }
        } else {
            // An entry with no chord or a collected view is dropped and the next head is tried,
            // recursing once per stale entry.
            this.pending.poll();
            drainQueue();
        }
    }
}
