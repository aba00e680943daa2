/*
 * A Runnable that, when run, posts one fixed event to the player's event collector, which it
 * reaches through the dispatcher's listener. Each constructor keeps only the sender and sets a
 * task type, and that type alone picks the event code, the payload and the event time. Types 1 and
 * 2 time the event from the reading period, and the other types use the current event time.
 */
package app.task5;

import app.core2.AndroidUtil;
import dispatch.EventDispatcher;
import events.EventCollector;
import media.TrackFormat;
import player.ListenerEvent;
import player.PlayerCore;
import player.PlayerListener;
import player.RendererState;

public final class MessageTask implements Runnable {
    public final EventDispatcher owner;
    public final int taskType;

    /**
     * Text, count and timestamp are not stored, so this task always posts code 1016.
     */
    public MessageTask(EventDispatcher sender, String text, long count, long timestamp) {
        this.taskType = 0;
        this.owner = sender;
    }

    public MessageTask(EventDispatcher sender, long count, int channel) {
        this.taskType = 2;
        this.owner = sender;
    }

    public MessageTask(EventDispatcher sender, int id, long timestamp) {
        this.taskType = 1;
        this.owner = sender;
    }

    /**
     * Lets the caller choose the type directly; obj is not kept, and any value outside 0 to 5
     * reaches the default branch and posts code 1019.
     */
    public MessageTask(EventDispatcher sender, Object obj, int type) {
        this.taskType = type;
        this.owner = sender;
    }

    public MessageTask(EventDispatcher sender, TrackFormat format, RendererState renderer) {
        this.taskType = 5;
        this.owner = sender;
    }

    /**
     * The cast of dispatcher.listener to PlayerListener throws ClassCastException if a listener of
     * another type is installed, and no event is sent then.
     */
    public final void run() {
        EventDispatcher dispatcher = this.owner;
        int type = this.taskType;
        // Each branch reads AndroidUtil.sdkInt only so that AndroidUtil is initialized.
        switch (type) {
            case 0:
                int sdkInt0 = AndroidUtil.sdkInt;
                EventCollector mediaSession = ((PlayerListener) dispatcher.listener).player.eventCollector;
                mediaSession.sendEvent(mediaSession.currentEventTime(), 1016, new ListenerEvent(27));
                break;
            case 1:
                int sdkInt1 = AndroidUtil.sdkInt;
                EventCollector mediaSession2 = ((PlayerListener) dispatcher.listener).player.eventCollector;
                // Types 1 and 2 take the event time from the period tracker's reading period
                // instead of the current event time.
                mediaSession2.sendEvent(mediaSession2.eventTimeFor(mediaSession2.periodTracker.readingPeriod), 1018, new ListenerEvent(14));
                break;
            case 2:
                int sdkInt2 = AndroidUtil.sdkInt;
                EventCollector mediaSession3 = ((PlayerListener) dispatcher.listener).player.eventCollector;
                mediaSession3.sendEvent(mediaSession3.eventTimeFor(mediaSession3.periodTracker.readingPeriod), 1021, new ListenerEvent(18));
                break;
            case 3:
                int sdkInt3 = AndroidUtil.sdkInt;
                EventCollector mediaSession4 = ((PlayerListener) dispatcher.listener).player.eventCollector;
                mediaSession4.sendEvent(mediaSession4.currentEventTime(), 1030, new ListenerEvent(5));
                break;
            case 4:
                int sdkInt4 = AndroidUtil.sdkInt;
                PlayerCore core = ((PlayerListener) dispatcher.listener).player;
                EventCollector mediaSession5 = core.eventCollector;
                mediaSession5.sendEvent(mediaSession5.currentEventTime(), 1015, new ListenerEvent(24));
                break;
            case 5:
                int sdkInt5 = AndroidUtil.sdkInt;
                PlayerCore core2 = ((PlayerListener) dispatcher.listener).player;
                EventCollector mediaSession6 = core2.eventCollector;
                mediaSession6.sendEvent(mediaSession6.currentEventTime(), 1017, new ListenerEvent(21));
                break;
            default:
                int sdkInt6 = AndroidUtil.sdkInt;
                EventCollector mediaSession7 = ((PlayerListener) dispatcher.listener).player.eventCollector;
                mediaSession7.sendEvent(mediaSession7.currentEventTime(), 1019, new ListenerEvent(13));
                break;
        }
    }
}
