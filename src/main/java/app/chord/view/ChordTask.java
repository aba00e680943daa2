package app.chord.view;

import android.webkit.WebView;

import com.applovin.impl.n4_2;
import com.applovin.impl.p8;

import app.core2.AndroidUtil;

import chord.view.Chord;

import playback.CallbackRelay;

import player.BooleanEventDispatch;
import player.PlayerCore;
import player.SurfaceListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordView;

/**
 * Runnable that performs one of several callbacks chosen by {@code kind}.
 */
public final class ChordTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final boolean flag;

    public ChordTask(int type, Object payload, boolean flag) {
        this.kind = type;
        this.payload = payload;
        this.flag = flag;
    }

    public ChordTask(boolean flag, com.vungle.ads.internal.ui.c_2 payload) {
        this.kind = 4;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        boolean value  = this.flag;
        Object object = this.payload;
        // kind selects the callback. The second constructor always yields 4, and any value outside
        // 0..4 falls through to the player branch.
        switch (this.kind) {
            case 0:
                ChordNameCache cache = (ChordNameCache) object;
                // Removes the head entry that drainQueue peeked. poll returns null if the queue is
                // already empty.
                ChordViewRef req = (ChordViewRef) cache.pending.poll();
                if (req != null) {
                    Chord chord = req.chord;
                    if (chord != null) {
                        ChordView view = req.viewRef == null ? null : (ChordView) req.viewRef.get();
                        // When flag is true, this chord's frets and fingers are stored in lruCache
                        // under its formatted name.
                        if (value) {
                            ChordFingering fp = new ChordFingering();
                            fp.frets = chord.frets;
                            fp.fingers = chord.fingers;
                            cache.lruCache.put(ChordNameCache.formatChordName(chord), fp);
                        }
                        // Only apply if the view still expects the same chord
                        if (view != null) {
                            Object cur = view.getTag();
                            if (cur != null
                                    && ChordNameCache.formatChordName((Chord) cur).equals(ChordNameCache.formatChordName(chord))) {
                                // Clearing the tag means a later result for the same name no
                                // longer matches this view.
                                view.setTag(null);
                                view.setChord(chord);
                            }
                        }
                    }
                }
                // Runs on every path, including a null poll, so busy is reset and the next entry
                // can start.
                cache.busy.set(false);
                cache.drainQueue();
                break;
            case 1:
                com.applovin.impl.adview.a_2.b((com.applovin.impl.adview.a_2) object, value);
                break;
            case 2:
                n4_2.r((n4_2) object, value);
                break;
            case 3:
                p8.e((WebView) object, value);
                break;
            case 4:
                com.vungle.ads.internal.ui.c_2.b(value, (com.vungle.ads.internal.ui.c_2) object);
                break;
            default:
                CallbackRelay relay = (CallbackRelay) object;
                // Throws NullPointerException here if relay is null.
                relay.getClass();
                SurfaceListener surfaceListener = (SurfaceListener) relay.listener;
                int sdkVersion = AndroidUtil.sdkInt;
                PlayerCore player = surfaceListener.player;
                // Event 23 is sent only when the flag actually changes. Repeated values are
                // ignored.
                if (player.enabledFlag != value) {
                    player.enabledFlag = value;
                    BooleanEventDispatch event = new BooleanEventDispatch(value, 1);
                    player.listeners.sendEvent(23, event);
                }
                break;
        }
    }
}
