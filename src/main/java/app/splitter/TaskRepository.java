/*
 * Stores splitting jobs and their output tracks in the Room-backed TaskDatabase and exposes them
 * as LiveData. The no-argument constructor gets the task DAO, builds two TaskQueue instances, a
 * ResultPoller, a query wrapper and a TrackDownloader around it, keeps an observer on the task
 * tables, and merges query outputs with download progress into a MediatorLiveData. createTask
 * saves a new job with local files in the background, loadTracks finds earlier results by the
 * source file's MD5 and stem type, and saveResult turns a server JSON reply into stored tracks.
 * The second constructor reuses the Object fields for work-run parameters, so each field's type
 * depends on which constructor ran.
 */
package app.splitter;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.impl.WorkDatabase;

import androidx.work.impl.model.WorkSpec;
import app.dispatch2.CaseFunction;
import app.dispatch2.SplitterTaskManager;
import app.dispatch2.TaskLoadAction;
import app.dispatch2.TaskSaveAction;
import app.download2.AppExecutors;
import app.download2.FileUtils;
import app.listeners.CallbackDispatcher;
import app.task.SwitchRunnable;
import app.task3.ResultPoller;
import app.task3.TaskQueue;
import app.task3.TrackDownloader;

import audio.util.AppSdkCore;

import common.CaseObserver;
import common.MutexGate;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.TimeFormat;

import org.json.JSONException;
import org.json.JSONObject;


import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import util.DatabaseUtil;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl;

public final class TaskRepository {

  /**
   * Holds the SplitterTaskManager DAO, or the application context when the work-run constructor is
   * used; callers cast accordingly.
   */
  public final Object taskDao;

  public final Object resultPoller;
  public final Object queryDao;
  public final Object trackDownloader;
  public final Object activeQueue;
  public final Object finishedQueue;

  public final Object gate;
  /**
   * A MediatorLiveData of merged task data, or a RuntimeExtras with the work-run constructor.
   */
  public Object liveTasks;

  public TaskRepository() {
    Context appContext = App.getContext();
    SplitterTaskManager taskDao =
        (SplitterTaskManager) TaskDatabase.getInstance(appContext).getTaskDao();
    this.taskDao = taskDao;
    this.gate = new MutexGate(18);
    this.activeQueue = new TaskQueue(appContext, taskDao, 0);
    this.finishedQueue = new TaskQueue(appContext, taskDao, 1);
    this.resultPoller = new ResultPoller(appContext, taskDao);
    this.queryDao = new SplitterTaskManager(taskDao);
    this.trackDownloader = new TrackDownloader(taskDao);

    // Registered without a lifecycle owner, so the table query stays active until the observer is
    // removed.
    this.observeTasks().observeForever(new CaseObserver(6));

    MediatorLiveData liveData = new MediatorLiveData();
    this.liveTasks = liveData;
    // The query outputs and the download progress both feed this one mediator, so its observers
    // see changes from either source.
    liveData.addSource((LiveData) ((SplitterTaskManager) queryDao).getOutputs(), new CallbackDispatcher(liveData, 11));
    liveData.addSource(((TrackDownloader) trackDownloader).progressLiveData, new CallbackDispatcher(liveData, 11));
  }

  // The same class also carries the inputs of a single work run; the fields then hold these parameters.
  public TaskRepository(Context context, androidx.work.Configuration configuration, TaskExecutor taskExecutor,
      androidx.work.impl.foreground.ForegroundProcessor foregroundHandler, WorkDatabase workDatabase, WorkSpec workSpec,
      ArrayList tags) {
    this.liveTasks = new androidx.work.WorkerParameters.RuntimeExtras();
    // Keeps the application context rather than the passed one, so holding this object does not
    // retain a shorter-lived context.
    this.taskDao = context.getApplicationContext();
    this.finishedQueue = taskExecutor;
    this.gate = foregroundHandler;
    this.queryDao = configuration;
    this.activeQueue = workDatabase;
    this.resultPoller = workSpec;
    this.trackDownloader = tags;
  }

  /**
   * Builds a task in state 10 with title, MD5 and duration taken from the source file, plus one
   * TaskTrack per file in state 3, pairing file i with the i-th type for the stem type, so
   * srcFiles may not be longer than that type list. The list is returned at once while saving runs
   * on the background executor, so the rows may not exist yet when the caller uses it.
   */
  public ArrayList<TaskTrack> createTask(String sourcePath, ArrayList<File> srcFiles, int audioDuration,
      int stemType) {
    SplitterTask splitterTask = new SplitterTask();
    splitterTask.source = sourcePath;
    splitterTask.createTime = System.currentTimeMillis();
    // Zero means the caller has no duration, so it is read from the source file.
    if (audioDuration == 0) {
      splitterTask.duration = (int) TimeFormat.getDuration(sourcePath);
    } else {
      splitterTask.duration = audioDuration;
    }
    splitterTask.stemType = stemType;
    splitterTask.title = FileUtils.getFileNameWithoutExtension(splitterTask.source);
    splitterTask.sourceMD5 = FileUtils.getFileMd5(new File(splitterTask.source));
    splitterTask.setState(10);
    ArrayList<TaskTrack> taskTracks = new ArrayList<>(srcFiles.size());
    int[] types = AppSdkCore.getTrackTypes(stemType);
    for (int i = 0; i < srcFiles.size(); i++) {
      File file = srcFiles.get(i);
      taskTracks.add(
          new TaskTrack(splitterTask.id, types[i], 3, file.getAbsolutePath(),
              file.length(), splitterTask.duration));
    }
    AppExecutors.background.execute(new SwitchRunnable(this, 5, splitterTask, taskTracks));
    return taskTracks;
  }

  /**
   * Returns files in the order of the stem type's track types only when the stored job has one
   * track per type and each track file exists with its recorded positive size; any miss returns
   * null. Example: stored sizes 1000 and 2000 with the second file now 1999 bytes gives null. The
   * database read blocks the calling thread.
   */
  public ArrayList<File> loadTracks(int stemType, String sourcePath) {
    String sourceMD5 = FileUtils.getFileMd5(new File(sourcePath));
    // No checksum, e.g. for an unreadable source, means no lookup is possible.
    if (sourceMD5 == null) {
      return null;
    }
    SplitterTaskManager taskDao = (SplitterTaskManager) this.taskDao;
    TaskLoadAction taskLoadAction = new TaskLoadAction(taskDao, sourceMD5, stemType, 0);
    TaskWithTracks task__track = (TaskWithTracks) DatabaseUtil.performBlocking(
        (TaskDatabase_Impl) taskDao.primaryView, true, true, taskLoadAction);
    if (task__track == null || task__track.tracks == null || task__track.tracks.isEmpty()) {
      return null;
    }
    int[] types = AppSdkCore.getTrackTypes(stemType);
    // A different track count rejects the stored result before any per-type search.
    if (task__track.tracks.size() != types.length) {
      return null;
    }
    ArrayList<File> tracks = new ArrayList<>(types.length);
    for (int type : types) {
      TaskTrack taskTrack = null;
      // If several tracks share a type, the first one listed is used.
      for (TaskTrack track : task__track.tracks) {
        if (track.type == type) {
          taskTrack = track;
          break;
        }
      }
      if (taskTrack == null) {
        return null;
      }
      File file = new File(taskTrack.getPath());
      if (file.exists() && file.isFile() && taskTrack.getSize() > 0
          && file.length() == taskTrack.getSize()) {
        tracks.add(file);
      } else {
        return null;
      }
    }

    return tracks;
  }

  /**
   * Room re-runs the kind 0 CaseFunction query inside a transaction each time TaskTrack or
   * SplitterTask changes while the LiveData is observed.
   */
  public LiveData observeTasks() {
    SplitterTaskManager taskDao = (SplitterTaskManager) this.taskDao;
    String[] tableNames = { "TaskTrack", "SplitterTask" };
    CaseFunction computeFunction = new CaseFunction(taskDao, 0);
    return ((TaskDatabase_Impl) taskDao.primaryView).getInvalidationTracker().createLiveData(tableNames, true,
        () -> DatabaseUtil.execute(taskDao.primaryView, true, true, computeFunction));
  }

  /**
   * Jobs in state 10 are left untouched. Otherwise the reply maps stem names to objects with
   * address and size; each becomes a TaskTrack in state 1, typed vocals 1, accompaniment 2, drums
   * 3, bass 4, piano 5, other 6 and any other name 7. total is the sum of sizes, e.g. vocals 3000
   * plus accompaniment 5000 gives 8000. The task then moves to state 8 with result cleared, and
   * task and tracks are written in one blocking call.
   */
  public void saveResult(SplitterTask task, String resultJson)
      throws JSONException {
    if (task.getState() == 10) {
      return;
    }
    JSONObject json = new JSONObject(resultJson);
    Iterator<String> keys = json.keys();
    ArrayList<TaskTrack> taskTracks = new ArrayList<>(5);
    long taskId = task.id;
    long duration = task.duration;
    // Reset before summing so a repeated call does not add onto an earlier total; an entry lacking
    // address or size throws after this reset and before anything is saved.
    task.total = 0L;
    while (keys.hasNext()) {
      String key = keys.next();
      JSONObject taskTrack = json.getJSONObject(key);
      String path = taskTrack.getString("address");
      long size = taskTrack.getLong("size");
      int type;
      switch (key) {
        case "vocals":
          type = 1;
          break;
        case "bass":
          type = 4;
          break;
        case "drums":
          type = 3;
          break;
        case "other":
          type = 6;
          break;
        case "piano":
          type = 5;
          break;
        case "accompaniment":
          type = 2;
          break;
        default:
          type = 7;
          break;
      }
      task.total += size;
      TaskTrack newTrack = new TaskTrack(taskId, type, 1, path, size, duration);
      taskTracks.add(newTrack);
    }
    task.setState(8);
    task.result = "";
    TaskWithTracks task__tracks = new TaskWithTracks();
    task__tracks.task = task;
    task__tracks.tracks = taskTracks;
    SplitterTaskManager taskDao = (SplitterTaskManager) this.taskDao;
    TaskSaveAction taskSaveAction = new TaskSaveAction(taskDao, task__tracks, 1);
    DatabaseUtil.performBlocking((TaskDatabase_Impl) taskDao.primaryView, false, true, taskSaveAction);
  }
}
