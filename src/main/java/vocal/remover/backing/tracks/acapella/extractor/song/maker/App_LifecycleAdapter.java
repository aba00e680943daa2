/*
 * Routes process lifecycle events to App: ON_START calls onMoveToForeground, ON_STOP calls
 * onMoveToBackground, and other events do nothing.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class App_LifecycleAdapter implements GeneratedAdapter
{
    public final App app;

    public App_LifecycleAdapter(App app)
    {
        this.app = app;
    }

    @Override
    public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The onAny pass returns at once; App declares no ON_ANY handler.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // With a logger, the handler runs only if approveCall returns true for its method
            // name; with none, it always runs.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.app.onMoveToForeground();
            }

        } else {
            if (event == Lifecycle.Event.ON_STOP) {
                if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                    this.app.onMoveToBackground();
                }
            }

        }
    }
}
