/*
 * Carries one deferred action as kind, target and payload, and runs it when posted; kind picks a
 * case from 0 to 12 and decides which classes target and payload are cast to. Case 0 passes a
 * scrub time to a lyrics view, 1 to 4 reload a player from a local file, 5, 6 and 8 filter lists
 * by search text into LiveData, and 7 gathers task tracks. Case 9 deletes a task with its unused
 * files, upload, remote job and download, 10 and 11 write through the task DAO, and 12 applies
 * seek data to a media period.
 */
package app.ui.runnables;


import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.media3.common.PlaybackException;

import callbacks.ResponseCallback;

import com.google.firebase.storage.StorageTask;

import common.SeekInfo;
import app.task3.TaskQueue;
import app.dispatch2.SplitterTaskManager;
import common.UnseekableInfo;

import download.DownloadJob;


import helper.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;


import manager.TaskServicesAction;
import manager.TaskServicesHolder;

import mediasource.ProgressivePeriod;

import metadata.StreamHeaders;

import persistence.DatabaseCalls;


import media.player.MediaPlayerControl;
import media.player.PlaybackStateHandler;

import services.TaskServices;

import signing.ParamSigner;

import strings.Texts;

import tasks.PathUsageQuery;
import tasks.TaskOperation;
import app.splitter.TaskRepository;
import tasks.TrackOperation;

import upload.UploadRegistry;

import utils.Api;
import utils.ApiClient;
import utils.Downloads;
import app.download2.FileUtils;
import utils.TaskExecutor;


import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.lyrics.LyricsLrcView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.BannerAudioView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.CommonVideoView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalMediaVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskAndTracksVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskVM;

import workers.DownloadQueue;
import workers.RemoteTasks;
import workers.TaskNotifier;

public final class ViewDispatchTask implements Runnable
{
    /**
     * Selects the branch in run; values outside 0 to 12 reach the empty default.
     */
    public final int kind;
    /**
     * The object acted on; its class must match the cast in the chosen case, or run throws
     * ClassCastException.
     */
    public final Object target;
    /**
     * Extra input whose type also depends on kind: a Long, a query String, a task list, a
     * PlaybackException, a task or track, or seek info.
     */
    public final Object payload;

    public ViewDispatchTask(int kind, Object target, Object payload)
    {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run()
    {
        // Used only by case 12: live stays false unless that case sets it, and 7 is the dataType
        // given to a live period.
        int liveDataType = 7;
        boolean live = false;
        int kind = this.kind;

        switch (kind)
        {
            case 0:
            {
                // For kind 0 the payload is the Long scrub time posted by LyricsViewTask.
                long value0 = (Long) payload;
                ((LyricsLrcView) target).updateWipeProgress(value0, true);
                break;
            }

            case 1:
            {
                BannerAudioView banner = (BannerAudioView) target;

                // The player is reloaded only when url names a file that exists; otherwise the run
                // does nothing.
                if (banner.url != null && new File(banner.url).exists())
                {
                    MediaPlayerControl player = banner.player;

                    if (player != null)
                    {
                        try
                        {
                            // setSource comes before restart so playback restarts on that path. An
                            // exception from either is passed to onPlayerError with the payload
                            // cast to PlaybackException, so whoever posts kind 1 must supply one,
                            // or null.
                            player.setSource(banner.url);
                            banner.player.restart();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            banner.onPlayerError((PlaybackException) payload);
                        }
                    }
                }
                break;
            }

            case 2:
            {
                CommonVideoView video = (CommonVideoView) target;

                // Follows the same reload rule as kind 1, for a CommonVideoView.
                if (video.url != null && new File(video.url).exists())
                {
                    ActivityHelper player = video.player;

                    if (player != null)
                    {
                        try
                        {
                            player.setSource(video.url);
                            video.player.restart();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            video.onPlayerError((PlaybackException) payload);
                        }
                    }
                }
                break;
            }

            case 3:
            {
                SimpleAudioPlayView play = (SimpleAudioPlayView) target;

                // Follows the same reload rule, but without printing the stack trace on failure.
                if (play.source != null && new File(play.source).exists())
                {
                    ActivityHelper helper = play.player;

                    if (helper != null)
                    {
                        try
                        {
                            helper.setSource(play.source);
                            play.player.restart();
                        }
                        catch (Exception e)
                        {
                            play.onPlayerError((PlaybackException) payload);
                        }
                    }
                }
                break;
            }

            case 4:
            {
                PlaybackStateHandler handler = (PlaybackStateHandler) target;

                if (handler.sourcePath != null && new File(handler.sourcePath).exists())
                {
                    MediaPlayerControl player = handler.player;

                    if (player != null)
                    {
                        try
                        {
                            player.setSource(handler.sourcePath);
                            handler.player.restart();
                            // state is set to 3 only after both setSource and restart succeed; on
                            // failure it keeps its old value.
                            handler.state = 3;
                        }
                        catch (Exception e)
                        {
                            handler.onPlayerError((PlaybackException) payload);
                        }
                    }
                }
                break;
            }

            case 5:
            {
                LocalMediaVM vm = (LocalMediaVM) target;
                String query = (String) payload;

                // isEmpty is true for null or "", and then the group's full item list is used.
                if (TextUtils.isEmpty(query))
                {
                    vm.mediaItems = vm.mediaGroup.getMediaItems();
                }

                else
                {
                    vm.mediaItems = new ArrayList<>();
                    // Both sides are lowercased with Locale.ENGLISH, so matching is
                    // case-insensitive whatever the device locale. For example, query "Rock"
                    // matches the title "Hard ROCK Song".
                    String lowerQuery = query.toLowerCase(Locale.ENGLISH);

                    // The loop walks a copy of the group's items while it adds matches to the new
                    // list.
                    for (MediaItem item : new ArrayList<MediaItem>(vm.mediaGroup.getMediaItems()))
                    {
                        if (item.getTitle().toLowerCase(Locale.ENGLISH).contains(lowerQuery))
                        {
                            vm.mediaItems.add(item);
                        }
                    }
                }

                List items = vm.mediaItems;
                MutableLiveData itemsData = vm.itemsData;

                // Both branches post a new ArrayList, so observers never get vm.mediaItems itself,
                // and a null list is posted as an empty one.
                if (items == null)
                {
                    itemsData.postValue(new ArrayList<>());
                }

                else
                {
                    itemsData.postValue(new ArrayList<>(vm.mediaItems));
                }
                break;
            }

            case 6:
            {
                MyAudioVM audio = (MyAudioVM) target;
                String q = (String) payload;
                boolean empty = TextUtils.isEmpty(q);
                MutableLiveData listData = audio.listData;

                if (empty)
                {
                    // An empty query posts a copy of all audio files, and a non-empty one posts
                    // only the titles containing it.
                    listData.postValue(new ArrayList<>(audio.audioFiles));
                }

                else
                {
                    ArrayList matches = new ArrayList<>();
                    String lowerQuery = q.toLowerCase(Locale.ENGLISH);

                    for (MediaItem it : (List<MediaItem>) audio.audioFiles)
                    {
                        if (it.getTitle().toLowerCase(Locale.ENGLISH).contains(lowerQuery))
                        {
                            matches.add(it);
                        }
                    }

                    listData.postValue(matches);
                }
                break;
            }

            case 7:
            {
                MyTaskAndTracksVM tasksVm = (MyTaskAndTracksVM) target;

                for (TaskWithTracks tracks : (List<TaskWithTracks>) payload)
                {
                    // Only tasks in state 10 contribute.
                    if (tracks.task.getState() != 10)
                    {
                        continue;
                    }

                    // If the task's source file still exists, it is added as a made-up TaskTrack
                    // of type 7 whose media id is "task_" plus the task id (task 42 gives
                    // "task_42"). The task's own tracks always follow.
                    if (new File(tracks.task.source).exists())
                    {
                        TaskTrack track = new TaskTrack();
                        track.setPath(tracks.task.source);
                        track.setSize(new File(track.getPath()).length());
                        track.setDuration(tracks.task.duration);
                        track.type = 7;
                        track.taskId = tracks.task.id;
                        track.setMediaId("task_" + track.taskId);
                        tasksVm.tasks.add(track);
                    }

                    tasksVm.tasks.addAll(tracks.tracks);
                }

                // Tracks are appended to tasksVm.tasks, and that same list instance is posted.
                ArrayList allTracks = tasksVm.tasks;
                tasksVm.taskData.postValue(allTracks);
                break;
            }

            case 8:
            {
                MyTaskAndTracksVM taskTracks = (MyTaskAndTracksVM) target;
                String qu = (String) payload;
                boolean empty = TextUtils.isEmpty(qu);
                MutableLiveData listData = taskTracks.taskData;

                if (empty)
                {
                    listData.postValue(new ArrayList<>(taskTracks.tasks));
                }

                else
                {
                    ArrayList list0 = new ArrayList<>();
                    String lowerQuery = qu.toLowerCase(Locale.ENGLISH);
                    Iterator iterator = taskTracks.tasks.iterator();

                    while (iterator.hasNext())
                    {
                        // Only the file-name part after the last '/' is matched. For example,
                        // "/music/My Song.mp3" matches the query "song" but not "music".
                        SourceItem track = (TaskTrack) iterator.next();
                        String varPath = track.getPath();
                        int pos = varPath.lastIndexOf("/");
                        if (pos != -1) varPath = varPath.substring(pos + 1);

                        if (varPath.toLowerCase(Locale.ENGLISH).contains(lowerQuery))
                        {
                            list0.add(track);
                        }
                    }

                    listData.postValue(list0);
                }
                break;
            }

            case 9:
            {
                SplitterTaskManager taskDao = ((MyTaskVM) target).taskDao;
                TaskWithTracks tt = (TaskWithTracks) payload;
                // The task's rows are removed through TaskOperation before the path checks below,
                // so those counts are taken after the removal.
                TaskOperation operation = new TaskOperation(taskDao, tt, 0);
                TaskDatabase_Impl database = (TaskDatabase_Impl) taskDao.primaryView;
                DatabaseCalls.execute(database, false, true, operation);
                String source = tt.task.source;

                // a file is removed only when no other row refers to its path
                if (source != null && ((Integer) DatabaseCalls.execute(database, true, false, new PathUsageQuery(source, 1))).intValue() == 0)
                {
                    FileUtils.delete(source);
                }

                // Each track file gets the same zero-count check, with 0 instead of 1 as the
                // PathUsageQuery code.
                for (TaskTrack track : tt.tracks)
                {
                    String path = track.getPath();

                    if (path != null && ((Integer) DatabaseCalls.execute(database, true, false, new PathUsageQuery(path, 0))).intValue() == 0)
                    {
                        FileUtils.delete(path);
                    }
                }

                // After the database and files, in-memory state lets go of the task: a
                // TaskServicesAction with code 1 runs on TaskExecutor, the id leaves the queue's
                // id set, and both notifiers drop the task.
                TaskServices services = TaskServicesHolder.services;
                TaskExecutor.INSTANCE.execute(new TaskServicesAction(services, tt, 1));
                ((HashSet) ((TaskQueue) services.queue).ids).remove(tt.task.id);
                ((TaskNotifier) services.splitNotifier).removeTask(tt);
                ((TaskNotifier) services.resultNotifier).removeTask(tt);

                // The uploader drops the pending entry. If an upload request was mapped to the
                // task, its activity entry is removed, any StorageTask for that request is
                // cancelled, and uploadPending is called.
                SplitterTaskManager uploader = (SplitterTaskManager) services.uploader;
                ((HashMap) uploader.pendingTasks).remove(Long.valueOf(tt.task.id));
                Integer uploadId = (Integer) ((HashMap) uploader.taskIdToRequest).get(tt.task.id);

                if (uploadId != null)
                {
                    ((HashMap) uploader.activity).remove(uploadId);
                    StorageTask upload = (StorageTask) ((app.firebase.UploadManager) uploader.uploadManager).tasks.get(uploadId);

                    if (upload != null)
                    {
                        upload.cancel();
                    }

                    uploader.uploadPending();
                }

                RemoteTasks remoteTasks = (RemoteTasks) services.remoteTasks;
                // The task's result is removed from the remote task list as a one-element list.
                ArrayList results = new ArrayList<>(1);
                results.add(tt.task.result);
                remoteTasks.removeResults(results);

                // For a task in state 6, a cancel request for its result id is sent to the remote
                // task-cancel endpoint. task_id and device_id are both put into the sorted TreeMap
                // before ParamSigner.sign is called, and the response goes to ResponseCallback
                // with code 1.
                if (tt.task.getState() == 6)
                {
                    String result = tt.task.result;
                    TreeMap params = new TreeMap<>();
                    params.put("task_id", result);
                    ApiClient client = Api.client;
                    String url = Texts.concat("https://api.service.example/v1.0/spleeter/task/cancel/", result);
                    params.put("device_id", (String) remoteTasks.deviceId);
                    ParamSigner.sign(params);
                    client.request(url, params, null, new ResponseCallback(1));
                }

                // The download queue drops the task's entry. If a key is mapped, it leaves the
                // active and pending sets, any DownloadJob stored under it is removed and
                // cancelled, and update is called.
                DownloadQueue downloads = (DownloadQueue) services.downloads;
                downloads.entries.remove(Long.valueOf(tt.task.id));
                String key = (String) downloads.keysById.get(tt.task.id);

                if (key != null)
                {
                    downloads.active.remove(key);
                    downloads.pending.remove(key);
                    HashMap jobs = Downloads.INSTANCE.jobs;

                    if (jobs.containsKey(key))
                    {
                        ((DownloadJob) jobs.remove(key)).cancel();
                    }

                    downloads.update();
                }
                break;
            }

            case 10:
                ((MyTaskVM) target).taskDao.saveTask((SplitterTask) payload);
                break;

            case 11:
            {
                SplitterTaskManager taskDao = ((MyTaskVM) target).taskDao;
                // Runs TrackOperation with code 1 for the track payload against the task database.
                TrackOperation operation = new TrackOperation(1, taskDao, (TaskTrack) payload);
                DatabaseCalls.execute((TaskDatabase_Impl) taskDao.primaryView, false, true, operation);
                break;
            }

            case 12:
            {
                ProgressivePeriod period = (ProgressivePeriod) target;
                StreamHeaders headers = period.headers;
                SeekInfo seekInfo = (SeekInfo) payload;
                // Without stream headers the seek info is used as is; with headers, an
                // UnseekableInfo carrying -9223372036854775807 replaces it. The duration is still
                // read from the original seekInfo.
                period.seekMap = headers == null ? seekInfo : new UnseekableInfo(-9223372036854775807L);
                period.durationUs = seekInfo.getDurationUs();

                // The period counts as live only when its length is unknown and the duration
                // equals that same -9223372036854775807 value; dataType is then 7, otherwise 1.
                if (!period.lengthKnown && seekInfo.getDurationUs() == -9223372036854775807L)
                {
                    live = true;
                }

                period.live = live;
                period.dataType = !live ? 1 : liveDataType;

                // A prepared period reports the refresh to its callback, with seekable taken from
                // the original seekInfo rather than seekMap; an unprepared one gets
                // maybeFinishPrepare instead.
                if (period.prepared)
                {
                    long durationUs = period.durationUs;
                    boolean seekable = seekInfo.isSeekable();
                    boolean isLive = period.live;
                    period.callback.onSourceInfoRefreshed(durationUs, seekable, isLive);
                }
                else
                {
                    period.maybeFinishPrepare();
                }
                break;
            }

            default:
                break;
        }
    }
}
