/*
 * Gives DiffUtil its item and content checks for one of several item types, chosen by a kind
 * number fixed at construction. Both methods switch on that kind, cast the two items to the type
 * that kind expects, and compare them. Most kinds treat any two items as the same item and compare
 * contents by reference, so only positions whose object was replaced get rebound. TaskAdapter uses
 * kind 13.
 */
package app.adapters;

import androidx.recyclerview.widget.DiffUtil;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaGroup;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.StemType;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

import app.media.picker.ViewModelFragment;
import app.sound.preset.SoundEffectPreset;
import donate.billing.Feature;

public final class DiffCallback extends DiffUtil.ItemCallback {
    /**
     * Values 0 to 15 pick a case; any other value falls to the Feature branch.
     */
    public final int callbackKind;

    public DiffCallback(int kind) {
        super();
        this.callbackKind = kind;
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        switch (callbackKind) {
            case 0: {
                SourceItem s = (SourceItem) oldItem;
                SourceItem t = (SourceItem) newItem;
                return true;
            }
            case 1: {
                Directory d = (Directory) oldItem;
                Directory d2 = (Directory) newItem;
                // Identity comes from Directory.equals, while the contents check below still uses
                // reference identity.
                return d.equals(d2);
            }
            case 2: {
                TaskTrack t = (TaskTrack) oldItem;
                TaskTrack t2 = (TaskTrack) newItem;
                return true;
            }
            case 3: {
                MediaItem m = (MediaItem) oldItem;
                MediaItem m2 = (MediaItem) newItem;
                return true;
            }
            case 4: {
                MediaItem m = (MediaItem) oldItem;
                MediaItem m2 = (MediaItem) newItem;
                return true;
            }
            case 5: {
                MenuItemInfo m = (MenuItemInfo) oldItem;
                MenuItemInfo m2 = (MenuItemInfo) newItem;
                return true;
            }
            case 6: {
                MediaItem m = (MediaItem) oldItem;
                MediaItem m2 = (MediaItem) newItem;
                return true;
            }
            case 7: {
                TaskTrack t = (TaskTrack) oldItem;
                TaskTrack t2 = (TaskTrack) newItem;
                return true;
            }
            case 8: {
                LabelPair lp = (LabelPair) oldItem;
                LabelPair lp2 = (LabelPair) newItem;
                // Two pairs with equal label text are the same item; the contents check then
                // applies LabelPair.equals to the whole pair.
                return lp.label.equals(lp2.label);
            }
            case 9: {
                MediaItem m = (MediaItem) oldItem;
                MediaItem m2 = (MediaItem) newItem;
                return true;
            }
            case 10: {
                TaskTrack t = (TaskTrack) oldItem;
                TaskTrack t2 = (TaskTrack) newItem;
                return true;
            }
            case 11: {
                MediaGroup g = (MediaGroup) oldItem;
                MediaGroup g2 = (MediaGroup) newItem;
                return true;
            }
            case 12: {
                StemType st = (StemType) oldItem;
                StemType st2 = (StemType) newItem;
                return true;
            }
            case 13: {
                TaskWithTracks tw = (TaskWithTracks) oldItem;
                TaskWithTracks tw2 = (TaskWithTracks) newItem;
                // Identity comes from the wrapped SplitterTask's equals, not from the wrapper, so
                // the tracks list plays no part.
                SplitterTask st = tw.task;
                SplitterTask st2 = tw2.task;
                return st.equals(st2);
            }
            case 14: {
                ViewModelFragment v = (ViewModelFragment) oldItem;
                ViewModelFragment v2 = (ViewModelFragment) newItem;
                return true;
            }
            case 15: {
                SoundEffectPreset s2 = (SoundEffectPreset) oldItem;
                SoundEffectPreset s3 = (SoundEffectPreset) newItem;
                return true;
            }
            default: {
                Feature f = (Feature) oldItem;
                Feature f2 = (Feature) newItem;
                return true;
            }
        }
    }

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        switch (callbackKind) {
            case 0:
                return (SourceItem) oldItem == (SourceItem) newItem;
            case 1:
                return (Directory) oldItem == (Directory) newItem;
            case 2:
                return (TaskTrack) oldItem == (TaskTrack) newItem;
            case 3:
                return (MediaItem) oldItem == (MediaItem) newItem;
            case 4:
                return (MediaItem) oldItem == (MediaItem) newItem;
            case 5: {
                MenuItemInfo m = (MenuItemInfo) oldItem;
                MenuItemInfo m2 = (MenuItemInfo) newItem;
                // Kind 5 never reports a content change, so existing MenuItemInfo rows are not
                // rebound for edits.
                return true;
            }
            case 6:
                return (MediaItem) oldItem == (MediaItem) newItem;
            case 7:
                return (TaskTrack) oldItem == (TaskTrack) newItem;
            case 8:
                return ((LabelPair) oldItem).equals((LabelPair) newItem);
            case 9:
                return (MediaItem) oldItem == (MediaItem) newItem;
            case 10:
                return (TaskTrack) oldItem == (TaskTrack) newItem;
            case 11:
                return (MediaGroup) oldItem == (MediaGroup) newItem;
            case 12:
                return (StemType) oldItem == (StemType) newItem;
            case 13: {
                TaskWithTracks tw = (TaskWithTracks) oldItem;
                TaskWithTracks tw2 = (TaskWithTracks) newItem;
                SplitterTask st = tw.task;
                SplitterTask st2 = tw2.task;
                // Contents are equal when the task ids match. Example: if the tasks are equal and
                // both have id 7, DiffUtil issues no change for that row, whatever their state,
                // failFlag or tracks.
                return st.id == st2.id;
            }
            case 14:
                return (ViewModelFragment) oldItem == (ViewModelFragment) newItem;
            case 15:
                return (SoundEffectPreset) oldItem == (SoundEffectPreset) newItem;
            default:
                // The default kind compares Feature values by reference.
                return (Feature) oldItem == (Feature) newItem;
        }
    }
}
