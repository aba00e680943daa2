/*
 * Loads source items into TrackEditActivity once its mix seek group has finished a layout pass,
 * then unregisters itself. With a path, it adds one SourceItem carrying that path and its measured
 * duration. With a null path, it adds every SourceItem from the activity intent's "k_data"
 * parcelable list, in list order.
 */
package app.ui.listener;

import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;

/**
 * TrackEditActivity: 布局完成后载入素材
 */
public final class TrackEditLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TrackEditActivity activity;
    public final String path;
    public TrackEditLayoutListener(TrackEditActivity trackEditActivity0,String s){
        activity=trackEditActivity0;
        path=s;
    }
    @Override
    public final void onGlobalLayout() {
        TrackEditActivity trackEditActivity0=activity;
        // Removal comes first, so a later layout pass cannot add the same items a second time.
        trackEditActivity0.mixSeekGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        String s=path;
        if(s==null){
            // A missing extra adds nothing, and the method simply returns.
            ArrayList arrayList0=trackEditActivity0.getIntent().getParcelableArrayListExtra("k_data");
            if(arrayList0!=null) {
                Iterator iterator0 = arrayList0.iterator();
                while (iterator0.hasNext()) {
                    trackEditActivity0.addSourceItem(((SourceItem)iterator0.next()));
                }
            }
            return;
        }
        SourceItem sourceItem0=new SourceItem();
        sourceItem0.setPath(s);
        // Duration is measured from the file in milliseconds before the item is handed to the
        // activity.
        sourceItem0.setDuration(TimeFormat.getDurationMs(s));
        trackEditActivity0.addSourceItem(sourceItem0);
    }
}
