package app.handlers;

import android.content.Context;
import android.widget.Toast;

import app.dialogs.FileActionDialog;
import app.download2.AppExecutors;
import app.download2.FileUtils;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskVM;

import java.io.File;

import app.dispatch2.LambdaAction;
import app.dispatch2.SplitterTaskManager;
import util.DatabaseUtil;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl;

/**
 * Takes the new name typed into a rename dialog; kind says what is renamed: 11 a split task
 * (its title, saved to the task database), 12 a task's output track (its file, and the stored
 * track's path) and 13 a result file (the file itself, keeping its extension). refresh runs
 * after a successful rename so the list shows the new name.
 */
public final class PurchaseHandler implements FileActionDialog.InputListener {
    public final BaseViewModel viewModel;
    public final int kind;
    public final Object item;
    public final Runnable refresh;

    public PurchaseHandler(BaseViewModel viewModel, int kind, Object item, Runnable refresh) {
        this.viewModel = viewModel;
        this.kind = kind;
        this.item = item;
        this.refresh = refresh;
    }

    @Override
    public void onInput(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String name = text.trim();
        if (kind == 11) {
            SplitterTask task = (SplitterTask) item;
            String old = task.title == null ? "" : task.title;
            task.title = name + FileUtils.getExtension(old);
            MyTaskVM vm = (MyTaskVM) viewModel;
            AppExecutors.INSTANCE.execute(() -> vm.taskDao.saveTask(task));
            if (refresh != null) {
                refresh.run();
            }
            return;
        }
        renameFile((SourceItem) item, name);
    }

    private void renameFile(SourceItem source, String name) {
        Context context = viewModel.c;
        String path = source.getPath();
        File oldFile = new File(path);
        File parent = oldFile.getParentFile();
        File newFile = parent == null ? null : new File(parent, name + FileUtils.getExtension(path));
        if (newFile == null || newFile.exists() || !oldFile.renameTo(newFile)) {
            Toast.makeText(context, 2131886236, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, 2131886237, Toast.LENGTH_SHORT).show();
        source.setPath(newFile.getAbsolutePath());
        if (kind == 12) {
            // The stored track follows its file, so the task list keeps finding it.
            SplitterTaskManager dao = ((MyTaskVM) viewModel).taskDao;
            AppExecutors.INSTANCE.execute(() -> DatabaseUtil.execute((TaskDatabase_Impl) dao.primaryView, false, true,
                    new LambdaAction(1, dao, source)));
        }
        if (refresh != null) {
            refresh.run();
        }
    }
}
