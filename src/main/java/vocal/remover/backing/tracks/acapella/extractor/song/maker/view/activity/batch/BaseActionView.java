package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One settings panel of the batch screen. The panel edits item, and when the user confirms it hands
 * its action (the edited item) to the listener.
 */
public abstract class BaseActionView extends FrameLayout
{
    /** Receives the confirmed action. */
    public interface ActionListener
    {
        void onAction(Object action);
    }

    public ActionListener listener;
    public ActionListener callback;
    public Object action;
    public Object item;

    public BaseActionView(Context context)
    {
        super(context);
    }

    public void setActionListener(ActionListener listener)
    {
        this.listener = listener;
        this.callback = listener;
    }

    public void setItem(Object item)
    {
        this.item = item;
        this.action = item;
    }
}
