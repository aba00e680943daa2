package observer;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.AudioPreviewVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalMediaVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskAndTracksVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ResultFragmentVM;

/**
 * Feeds a view model's mediator from a shared list source. kind picks the view model: 9 the
 * preview queue, 10 the device media library, 11 the app's own audio, 12 the finished tasks'
 * tracks, 13 the current job's results (its output files).
 */
public final class ListObserver implements Observer {
    public final Object target;
    public final int kind;

    public ListObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        List list = value instanceof List ? (List) value : new ArrayList();
        switch (kind) {
            case 9: {
                // The queue moved on: show the entry at the chosen index, when there is one.
                AudioPreviewVM vm = (AudioPreviewVM) target;
                vm.items = list;
                if (vm.selectedIndex >= 0 && vm.selectedIndex < list.size()) {
                    vm.selectedSource = (SourceItem) list.get(vm.selectedIndex);
                    vm.stateData.setValue(vm.selectedSource);
                }
                break;
            }
            case 10: {
                // A rescan: without a chosen folder every item shows; otherwise the folder again.
                LocalMediaVM vm = (LocalMediaVM) target;
                if (vm.mediaGroup == null) {
                    vm.itemsData.setValue(new ArrayList(list));
                } else {
                    vm.setMediaGroup(vm.mediaGroup);
                }
                break;
            }
            case 11: {
                MyAudioVM vm = (MyAudioVM) target;
                vm.audioFiles = list;
                vm.listData.setValue(new ArrayList(list));
                break;
            }
            case 12: {
                // Only tasks that finished (state 10) have tracks to offer.
                MyTaskAndTracksVM vm = (MyTaskAndTracksVM) target;
                ArrayList tracks = new ArrayList();
                for (Object o : list) {
                    TaskWithTracks task = (TaskWithTracks) o;
                    if (task.task != null && task.task.getState() == 10 && task.tracks != null) {
                        tracks.addAll(task.tracks);
                    }
                }
                vm.tasks = tracks;
                vm.taskData.setValue(new ArrayList(tracks));
                break;
            }
            case 13: {
                // The job publishes its output paths; the page lists the files that exist.
                ResultFragmentVM vm = (ResultFragmentVM) target;
                ArrayList items = new ArrayList();
                for (Object o : list) {
                    java.io.File file = o == null ? null : new java.io.File(String.valueOf(o));
                    if (file == null || !file.isFile()) continue;
                    vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem item =
                            new vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem();
                    item.setPath(file.getAbsolutePath());
                    item.setName(file.getName());
                    item.setSize(file.length());
                    item.setLastModified(file.lastModified());
                    item.setDuration(util.TimeFormat.getDuration(file.getAbsolutePath()));
                    items.add(item);
                }
                vm.resultData.setValue(items);
                break;
            }
            default:
                break;
        }
    }
}
