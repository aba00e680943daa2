/*
 * Lets the user pick a starting folder for audio files. A fixed table of app folders is filtered
 * to apps installed on the device, the storage root is put first, and the list is shown with app
 * icons in a spaced RecyclerView. onCreate picks the FileFilter from the k_with_audio argument
 * before the views exist, and observeViewModel fetches the activity-scoped SelectMediaVM. The
 * default listener hands a picked file to that model, and row taps go to CallbackAdapter kind 2,
 * which receives this fragment.
 */
package app.media.picker;

import android.app.Activity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DiffCallback;
import app.adapters.MixedListAdapter;
import dialog.AppDialog;
import app.decoration.SpacingItemDecoration;
import app.media2.GetSelectedAction;
import app.subtitle.cea608.CallbackAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Stack;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectMediaVM;

public class DirectoryPickerFragment extends ViewModelFragment<BaseViewModel> {
    public final Stack history = new Stack<>();
    public final GetSelectedAction pool = new GetSelectedAction(4);
    public final Handler handler = new Handler();
    public ArrayList directoryList;
    public MixedListAdapter adapter;

    public TextView pathView;
    public boolean ready;
    public FileFilter fileFilter;
    /**
     * Dismissed through dismissDialog, which checks the activity and the showing state first.
     */
    public AppDialog dialog;
    /**
     * Stays null until observeViewModel finds an attached activity; the listener below checks for
     * that.
     */
    public SelectMediaVM selectMediaVM;
    public static final String SEPARATOR = File.separator;
    /** The storage root, the first entry of the listing. */
    public static String rootPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    /** Folders first, then names (SortComparator kind 4). */
    public final java.util.Comparator<File> fileComparator = new app.media2.SortComparator(4);
    /** Set when the user leaves or picks something else, so a running listing stops early. */
    public volatile boolean cancelled;

    /** Told of a file picked from the listing. */
    public interface FileSelectListener {
        void onFileSelected(Activity activity, SourceItem item);
    }

    /** A picked file goes to the picker's selection, like a pick from the other tabs. */
    public FileSelectListener listener = (activity, item) -> {
        if (selectMediaVM != null) {
            selectMediaVM.selectItem(activity, item);
        }
    };

    @Override
    public final void observeViewModel() {
        // The model comes from the activity's ViewModelStore, so every fragment of the same
        // activity that asks this way gets the same SelectMediaVM instance and one shared
        // selection.
        final ViewModelStoreOwner activity2 = getActivity();
        if (activity2 != null) {
            Application ownerProducer = getApplication();
            final ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(ownerProducer);
            ViewModelStore viewModelStore = activity2.getViewModelStore();
            selectMediaVM = new ViewModelProvider(viewModelStore, factory).get(SelectMediaVM.class);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_path_picker;
    }

    @Override
    public final void initViews(final View view, Bundle savedInstanceState) {
        final Context context = view.getContext();

        TextView pathView = view.findViewById(R.id.path);
        this.pathView = pathView;
        // Starts at the bare separator before any folder is opened.
        pathView.setText(SEPARATOR);

        final RecyclerView recyclerView = view.findViewById(R.id.list);
        final ArrayList<Directory> arrayList = new ArrayList<>();
        // Only offer app folders whose app is installed; entries without a package are always shown
        for (Directory item : DIRECTORIES) {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the empty catch below turns that into leaving the entry out.
            try {
                String pkg = item.getPackageName();
                if (null == pkg || pkg.trim().isEmpty()) {
                    arrayList.add(item);
                } else if (null != context.getPackageManager().getPackageInfo(pkg, 0)) {
                    arrayList.add(item);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // The root entry is inserted at index 0 after filtering, so it is the first row and never
        // goes through the install check.
        arrayList.add(0, new Directory(context.getString(R.string.root_directory), Environment.getExternalStorageDirectory().getAbsolutePath()));

        this.directoryList = arrayList;
        // Icons are loaded only for entries with a non-blank package. If an app is removed between
        // the two loops, the catch leaves that entry without an icon instead of failing the
        // screen.
        for (Directory dir : arrayList) {
            String pkg = dir.getPackageName();
            if (null != pkg && !pkg.trim().isEmpty()) {
                try {
                    PackageManager pkgMgr = context.getPackageManager();
                    ApplicationInfo appInfo = pkgMgr.getApplicationInfo(pkg, 0);
                    Drawable icon = appInfo.loadIcon(pkgMgr);
                    dir.setIcon(icon);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }

        // The adapter is attached before the decoration and the list are added, and submitList
        // hands over directoryList as built above, root first.
        recyclerView.setAdapter(this.adapter = new MixedListAdapter(new DiffCallback(1), 0));
        SpacingItemDecoration decoration = new SpacingItemDecoration();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the gap is 16dp in pixels: 32 at density 2.0
        // and 44 at 2.75, with the int cast dropping any fraction.
        int space = (int) TypedValue.applyDimension(1, 16, context.getResources().getDisplayMetrics());

        decoration.spacing = space;
        recyclerView.addItemDecoration(decoration);
        this.adapter.submitList(this.directoryList);
        final MixedListAdapter adapter = this.adapter;
        // Taps on list rows go to CallbackAdapter kind 2, which is given this fragment.
        adapter.itemListener = new CallbackAdapter(this, 2);
    }

    /**
     * This fragment keeps no model of its own; its only model, SelectMediaVM, is fetched from the
     * activity in observeViewModel.
     */
    @Override
    public final void initViewModel() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        Bundle args = getArguments();
        FileFilter filter;
        // k_with_audio defaults to true, so with no arguments or without the key the filter is
        // DecodeOutcome(0). Only an explicit false selects DecodeOutcome(1).
        if (null != args && !args.getBoolean("k_with_audio", true)) {
            filter = new DecodeOutcome(1);
        } else {
            filter = new DecodeOutcome(0);
        }
        this.fileFilter = filter;
    }

    /**
     * Dismisses only when the hosting activity exists and is not destroyed and the dialog is
     * showing, so a call after teardown or with no dialog does nothing.
     */
    public final void dismissDialog() {
        AppDialog dialog = this.dialog;
        Activity activity = getActivity();
        if (null != activity && !activity.isDestroyed() && null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each entry pairs a display label, an app package and a folder path under shared storage.
     * Several packages point at the same path, so one folder can appear under more than one label.
     */
    public static final Directory[] DIRECTORIES;

    static {
        DIRECTORIES = new Directory[]{
                new Directory("WhatsApp", "com.whatsapp", "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Audio"),
                new Directory("WhatsApp Business", "com.whatsapp.w4b", "/storage/emulated/0/WhatsApp Business/Media/WhatsApp Business Audio"),
                new Directory("微信", "com.tencent.mm", "/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg/Download/"),
                new Directory("QQ", "com.tencent.mobileqq", "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/"),
                new Directory("QQ极速版", "com.tencent.qqlite", "/storage/emulated/0/tencent/QQfile_recv/"),
                new Directory("QQ HD", "com.tencent.minihd.qq", "/storage/emulated/0/Android/data/com.tencent.minihd/Tencent/QQfile_recv/"),
                new Directory("Telegram", "org.telegram.messenger", "/storage/emulated/0/Music/"),
                new Directory("Line", "jp.naver.line.android", "/storage/emulated/0/Android/data/jp.naver.line.android/storage/mo/"),
                new Directory("KakaoTalk", "com.kakao.talk", "/storage/emulated/0/Android/data/com.kakao.talk/cache"),
                new Directory("Viber Messenger", "com.viber.voip", "/storage/emulated/0/download/"),
                new Directory("discord", "com.discord", "/storage/emulated/0/Download/"),
                new Directory("Zalo", "com.zing.zalo", "/storage/emulated/0/Download/Zalo/"),
                new Directory("QQ音乐", "com.tencent.qqmusic", "/storage/emulated/0/qqmusic/song"),
                new Directory("酷狗音乐", "com.kugou.android", "/storage/emulated/0/kgmusic/"),
                new Directory("酷我音乐", "cn.kuwo.player", "/storage/emulated/0/KuwoMusic/music/"),
                new Directory("网易云音乐", "com.netease.cloudmusic", "/storage/emulated/0/netease/cloudmusic/Music"),
                new Directory("虾米音乐", "fm.xiami.main", "/storage/emulated/0/xiami/audios"),
                new Directory("TIM", "com.tencent.tim", "/storage/emulated/0/Android/data/com.tencent.tim/Tencent/QQfile_recv/"),
                new Directory("企业微信", "com.tencent.wework", "/storage/emulated/0/Android/data/com.tencent.wework/files/filecache/"),
                new Directory("钉钉", "com.alibaba.android.rimet", "/storage/emulated/0/DingTalk/"),
                new Directory("飞书", "com.ss.android.lark", "/storage/emulated/0/Lark/download/"),
                new Directory("百度网盘", "com.baidu.netdisk", "/storage/emulated/0/BaiduNetdisk/"),
                new Directory("百度网盘联运版", "com.baidu.netdisk.xiaomi.appunion", "/storage/emulated/0/BaiduNetdisk/"),
                new Directory("腾讯微云", "com.qq.qcloud", "/storage/emulated/0/微云保存的文件/"),
                new Directory("Dropbox", "com.dropbox.android", "/storage/emulated/0/Download/"),
                new Directory("Google Drive", "com.google.android.apps.docs", "/storage/emulated/0/Download/"),
                new Directory("Microsoft OneDrive", "com.microsoft.skydrive", "/storage/emulated/0/Download/")
        };
    }
}
