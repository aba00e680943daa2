package app.resource;

import android.os.Handler;
import android.os.Message;

/**
 * Main-looper callback for deferred releases: message code 1 carries a Runnable that releases a
 * resource, run here on the main thread.
 */
public final class RecycleCallback implements Handler.Callback
{
    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == 1 && msg.obj instanceof Runnable)
        {
            ((Runnable) msg.obj).run();
            return true;
        }
        return false;
    }
}
