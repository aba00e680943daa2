/*
 * Handles clicks in the per-item popup menus of three screens, with kind choosing the screen and
 * how target and data are cast: 0 is an audio item in AudioListFragment2, 1 is a task track in
 * TaskListFragment, and any other value is a media item in ResultFragment. Each branch maps menu
 * ids to open, rename, delete or more actions. Renames hand a dialog a listener along with a
 * follow-up that refreshes the row at position. The boolean tells PopupMenu whether the click was
 * consumed.
 */
package app.media.picker;

import app.actions.ManageActivityAction;
import app.adapters.RenameListener;
import dialog.ActivityDialogBuilder;
import app.dialogs.FileActionDialog;
import app.download2.FileUtils;
import app.handlers.PurchaseHandler;
import app.navigation.Navigator;
import app.splitter.MediaStoreUtils;
import app.store.MediaUris;
import recorder.DialogClickListener;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ResultFragmentVM;

public final class MenuClickHandler
        implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final int position;
    public final Object target;
    public final Object data;

    /**
     * target and data must match kind; a mismatched pair fails with ClassCastException at the
     * first cast in onMenuItemClick.
     */
    public MenuClickHandler(Object target, Object data, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.kind) {
            case 0: {
                AudioListFragment2 audioListFragment2 = (AudioListFragment2) this.target;
                FragmentActivity activity = audioListFragment2.getActivity();
                boolean bl = false;
                // Without an attached activity nothing is shown and false is returned. With one,
                // true is returned even when no id matched.
                if (activity != null) {
                    int n2 = menuItem.getItemId();
                    MediaItem listItem = (MediaItem) this.data;
                    if (n2 == R.id.open) {
                        MyAudioVM myAudioVM = (MyAudioVM) audioListFragment2.viewModel;
                        Context context = myAudioVM.c;
                        String string = listItem.getPath();
                        Navigator.openFile(context, string);
                    } else if (n2 == R.id.rename) {
                        // The dialog starts from the name without its extension. RenameListener
                        // gets the fragment, activity, item and position for the follow-up.
                        FileActionDialog renameDialog = new FileActionDialog(1);
                        String name = FileUtils.getFileNameWithoutExtension(listItem.getPath());
                        renameDialog.showRenameDialog(activity, name, new RenameListener(audioListFragment2, activity, listItem, this.position));
                    } else if (n2 == R.id.delete) {
                        PendingIntent deleteRequest;
                        // From Android 11 the system asks the user to confirm deleting shared media
                        if (Build.VERSION.SDK_INT >= 30) {
                            // The path is turned into an audio MediaStore id. A result of -1 is
                            // left out, and with no ids left no system request is built.
                            String path = listItem.getPath();
                            ArrayList<String> paths = new ArrayList<>(1);
                            paths.add(path);
                            ArrayList<Long> ids = new ArrayList<>(paths.size());
                            for (String string2 : paths) {
                                long id = MediaStoreUtils.queryId(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, string2);
                                if (id != -1L) {
                                    ids.add(Long.valueOf(id));
                                }
                            }
                            // The system delete request takes content URIs, so each id becomes one
                            // through MediaUris.contentUri.
                            if (!ids.isEmpty() && !ids.isEmpty()) {
                                ArrayList<Uri> uris = new ArrayList<>(ids.size());
                                for (Long value : ids) {
                                    uris.add(MediaUris.contentUri(value.longValue()));
                                }
                                if (!uris.isEmpty()) {
                                    ContentResolver contentResolver = activity.getContentResolver();
                                    if (contentResolver != null) {
                                        // createDeleteRequest returns a PendingIntent for the
                                        // system's delete confirmation; the system removes the
                                        // files only when the user agrees.
                                        deleteRequest = MediaStore.createDeleteRequest(contentResolver, uris);
                                    } else {
                                        deleteRequest = null;
                                    }
                                } else {
                                    deleteRequest = null;
                                }
                            } else {
                                deleteRequest = null;
                            }
                        } else {
                            deleteRequest = null;
                        }
                        // Any failure to build a system request (older Android, no MediaStore id
                        // or no resolver) falls back to an in-app confirmation dialog whose
                        // confirm button goes to DialogClickListener kind 2.
                        if (deleteRequest == null) {
                            ActivityDialogBuilder builder = new ActivityDialogBuilder(activity);
                            builder.setTitle(R.string.delete);
                            builder.setMessage(R.string.do_you_want_to_delete);
                            final int title = R.string.confirm;
                            builder.setPositiveButton(title, new DialogClickListener(2, audioListFragment2, listItem))
                                    .setNegativeButton(R.string.cancel, null).show();
                        } else {
                            // selectedItem must be set before launching because the result arrives
                            // later in CallbackHandler kind 2, which on RESULT_OK deletes whatever
                            // selectedItem then holds.
                            audioListFragment2.selectedItem = listItem;
                            IntentSender intentSender = deleteRequest.getIntentSender();
                            IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender).build();
                            audioListFragment2.pickLauncher.launch(request);
                        }
                    } else if (n2 == R.id.more_actions && activity instanceof BaseActivity) {
                        FileActionDialog fullFileActionDialog = new FileActionDialog(0);
                        fullFileActionDialog.showMoreMenu((BaseActivity) activity, listItem);
                    }
                    bl = true;
                }
                return bl;
            }
            case 1: {
                TaskListFragment taskListFragment = (TaskListFragment) this.target;
                // This branch always returns true.
                int n2 = menuItem.getItemId();
                TaskTrack taskTrack = (TaskTrack) this.data;
                if (n2 == R.id.open) {
                    MyTaskVM myTaskVM = (MyTaskVM) taskListFragment.viewModel;
                    Context context = myTaskVM.c;
                    String string = taskTrack.getPath();
                    Navigator.openFile(context, string);
                } else if (n2 == R.id.rename) {
                    MyTaskVM myTaskVM = (MyTaskVM) taskListFragment.viewModel;
                    FragmentActivity activity = taskListFragment.getActivity();
                    // Kind 1 redraws the renamed row at position. PurchaseHandler kind 12 receives
                    // the view model, the track and this runnable as the dialog's listener.
                    ItemRefreshRunnable action6 = new ItemRefreshRunnable(taskListFragment, this.position, 1);
                    FileActionDialog fileActionDialog3 = new FileActionDialog(1);
                    String fileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(taskTrack.getPath());
                    PurchaseHandler action7 = new PurchaseHandler(myTaskVM, 12, taskTrack, action6);
                    fileActionDialog3.showRenameDialog(activity, fileNameWithoutExtension, action7);
                }
                // This is a separate if, not an else branch, but the menu ids differ, so at most
                // one action runs per click.
                if (n2 == R.id.more_actions) {
                    FragmentActivity activity = taskListFragment.getActivity();
                    if (activity instanceof BaseActivity) {
                        FileActionDialog fileActionDialog2 = new FileActionDialog(0);
                        fileActionDialog2.showMoreMenu((BaseActivity) activity, taskTrack);
                    }
                }
                return true;
            }
            default: {
                ResultFragment resultFragment = (ResultFragment) this.target;
                final FragmentActivity act = resultFragment.getActivity();
                boolean bl;
                // Same contract as kind 0: false with no activity, otherwise true whether or not
                // an id matched.
                if (null == act) {
                    bl = false;
                } else {
                    final int action = menuItem.getItemId();
                    final MediaItem fl = (MediaItem) this.data;
                    if (action == R.id.rename) {
                        ResultFragmentVM resultFragmentVM = (ResultFragmentVM) resultFragment.viewModel;
                        final FragmentActivity act2 = resultFragment.getActivity();
                        // ManageActivityAction kind 6 carries the row position and the fragment.
                        // PurchaseHandler kind 13 gets the ResultFragmentVM, the item and that
                        // action as the rename listener.
                        final ManageActivityAction action2 = new ManageActivityAction(this.position, 6, resultFragment);
                        FileActionDialog action3 = new FileActionDialog(1);
                        final String name = FileUtils.getFileNameWithoutExtension(fl.getPath());
                        action3.showRenameDialog(act2, name, new PurchaseHandler(resultFragmentVM, 13, fl, action2));
                    } else if (action == R.id.delete) {
                        ActivityDialogBuilder action4 = new ActivityDialogBuilder(act);
                        action4.setTitle(R.string.delete);
                        action4.setMessage(R.string.do_you_want_to_delete);
                        final int title = R.string.confirm;
                        // Deletion here always goes through an in-app dialog, with no system
                        // delete request as in kind 0. DeleteConfirmListener gets the fragment,
                        // the item and the activity.
                        DeleteConfirmListener action5 = new DeleteConfirmListener(resultFragment, fl, act);
                        action4.setPositiveButton(title, action5).setNegativeButton(R.string.cancel, null).show();
                    } else if (action == R.id.more_actions && act instanceof BaseActivity) {
                        FileActionDialog moreDialog = new FileActionDialog(0);
                        moreDialog.showMoreMenu((BaseActivity) act, fl);
                    }
                    bl = true;
                }
                return bl;
            }
        }
    }
}
