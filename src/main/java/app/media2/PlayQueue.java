package app.media2;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/** The list the audio preview steps through with previous and next; liveItems publishes it. */
public final class PlayQueue
{
    public final ArrayList items = new ArrayList();
    public final MutableLiveData liveItems = new MutableLiveData();

    public void setItems(List list)
    {
        items.clear();
        if (list != null) items.addAll(list);
        liveItems.postValue(new ArrayList(items));
    }
}
