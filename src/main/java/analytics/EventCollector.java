package analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * Collects a player's analytics events: each event is stamped with the clock and the playback
 * position (tracker.current, kept up to date by the player) and handed to the registered sinks.
 */
public final class EventCollector {
    /** The player's current position in milliseconds. */
    public static final class PositionTracker {
        public long current;
    }

    /** Receives each collected event. */
    public interface Sink {
        void onEvent(EventStamp stamp, int type, Object event);
    }

    public final PositionTracker tracker = new PositionTracker();
    public final ArrayList<Sink> sinks = new ArrayList<>();

    public EventStamp createStamp(long positionMs) {
        return new EventStamp(SystemClock.elapsedRealtime(), positionMs);
    }

    public void sendEvent(EventStamp stamp, int type, Object event) {
        if (sinks.isEmpty()) {
            Log.d("EventCollector", "event " + type + " at " + stamp.positionMs + " ms: " + event);
            return;
        }
        for (Sink sink : new ArrayList<>(sinks)) {
            sink.onEvent(stamp, type, event);
        }
    }
}
