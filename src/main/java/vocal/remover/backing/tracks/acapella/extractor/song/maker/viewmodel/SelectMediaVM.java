/*
 * Keeps a selection of SourceItem objects and gates the start of a split. toggleItem adds or
 * removes items in selectedItems, matched by findExisting on media id or path, and publishes the
 * list through statusData. selectItem starts dialogHelper with one item only after canProceed
 * passes. That needs enough free storage and, for launcher mode 1 without pro, a duration and
 * usage limit that otherwise send the user to the pro page.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import audio.util.AppSdkCore;

import split.SplitLauncher;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.media2.UsageLimits;

import util.TimeFormat;

import dialog.ActivityDialogBuilder;

import java.util.ArrayList;
import java.util.Objects;

import app.download2.FileUtils;

import helper.ActivityHelper;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public class SelectMediaVM extends BaseViewModel {

    public final ArrayList selectedItems = new ArrayList();
    /**
     * This is always set to the selectedItems instance itself, not a copy, so observers also see
     * its later changes.
     */
    public final MutableLiveData statusData = new MutableLiveData();

    public final ArrayList pendingItems = new ArrayList(4);
    public boolean splitting;

    public final SplitLauncher dialogHelper = new SplitLauncher();

    // The picker's tabs, kept here so they survive recreation.
    public final ArrayList startTabs = new ArrayList();

    public SelectMediaVM(Application application) {
        super(application);
    }

    public static boolean showSizeWarning(Activity activity) {
        // The threshold is 1024 * 1024 * 100 = 104,857,600 in the unit getAvailableStorage uses.
        // Below it the dialog shows and true tells the caller to stop.
        if (FileUtils.getAvailableStorage() < 1024 * 1024 * 100) {
            ActivityDialogBuilder dialog = new ActivityDialogBuilder(activity);
            dialog.setTitle(2131886495);
            dialog.setMessage(2131886496);
            dialog.setPositiveButton(2131886233, null)
                    .setNegativeButton(2131886232, null)
                    .show();
            return true;
        }
        return false;
    }

    public final SourceItem findExisting(SourceItem sourceItem) {
        if (sourceItem != null) {
            for (SourceItem splitItem : (ArrayList<SourceItem>) selectedItems) {
                // A match on either key is enough, and Objects.equals counts two null media ids as
                // equal; the stored item is returned, not the argument.
                if (Objects.equals(sourceItem.getMediaId(), splitItem.getMediaId()) ||
                        Objects.equals(sourceItem.getPath(), splitItem.getPath())) {
                    return splitItem;
                }
            }
        }
        return null;
    }

    /**
     * Checks an item that is not chosen yet, else unchecks the chosen one; the lists and the
     * confirm button follow statusData.
     */
    public final void toggleItem(SourceItem item) {
        SourceItem existing = findExisting(item);
        if (existing != null) {
            // Removes the stored match, so a different instance with the same path still unchecks
            // the original.
            selectedItems.remove(existing);
        } else {
            selectedItems.add(item);
        }
        statusData.setValue(selectedItems);
    }

    public final void selectItem(Activity activity, SourceItem item) {
        if (canProceed(activity, item)) {
            ArrayList arr = new ArrayList(1);
            arr.add(item);
            dialogHelper.start(activity, arr);
        }
    }

    public final boolean canProceed(Activity activity, SourceItem item) {
        if (showSizeWarning(activity)) return false;

        if (dialogHelper.mode == 1 && !AppSdkCore.isPro()) {
            boolean proceed;
            // The limit is strictly over 5 * 60 * 1000 = 300,000 ms: a 300,000 ms item passes,
            // while 300,001 ms is refused.
            if (item.getDuration() > 5 * 60 * 1000L) {
                proceed = true;
                TimeFormat.showToast(activity, 2131886781);
            } else if (UsageLimits.splitLimit.check("k_last_sp_t", "k_last_sp_ert")
                    && UsageLimits.splitLimit.isExceeded()) {
                proceed = true;
                TimeFormat.showToast(activity, 2131886508);
            } else {
                proceed = false;
            }
            // A true value of proceed means refusal: the pro page opens through the application
            // context c, and false is returned.
            if (proceed) {
                ActivityHelper.showProPage(c, "splitter ");
                return false;
            }
        }
        return true;
    }

}
