/*
 * Lets the user pick a stem separation type for one or more source files. initViews gathers the
 * sources, either from the "k_data" extra or from a single file shared into the app, and restores
 * the last chosen stem from preferences. initEvents then fills the list and marks that choice.
 * Sources and selection both live in the view model, so initViews must run before initEvents.
 * Missing audio permissions close the screen.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.listeners.CallbackDispatcher;

import audio.util.AppUtils;

import app.media2.Analytics;
import app.media2.PermissionChecker;

import app.chord.view.PermissionHelper;

import app.ui.listener.SelectStemTypeClickListener;

import app.adapters.DiffCallback;
import app.adapters.StemTypeAdapter;

import helper.ActivityHelper;

import audio.util.AppSdkCore;

import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.StemType;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectStemTypeVM;

public class SelectStemTypeActivity extends BaseActivity<SelectStemTypeVM> {

    public static final int INITIAL_INDEX = 0;
    public StemTypeAdapter stemAdapter;

    /**
     * 确定使用哪个分离模型
     */
    public Button saveButton;

    public RecyclerView stemList;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_select_stem_type;
    }

    @Override
    public final void initData() {
        saveButton = findViewById(R.id.btn_confirm);
        stemList = findViewById(R.id.stem_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // One listener class handles both clicks: code 1 for navigation, code 0 for saving.
        toolbar.setNavigationOnClickListener(new SelectStemTypeClickListener(this, 1));
        saveButton.setOnClickListener(new SelectStemTypeClickListener(this, 0));
    }

    @Override
    public final void initEvents() {
        stemList.setLayoutManager(new LinearLayoutManager(this));
        stemAdapter = new StemTypeAdapter(new DiffCallback(12));
        // Starting at -1 means no row is marked yet, so the block below refreshes only the
        // restored row.
        stemAdapter.selectedPosition = -1;
        stemList.setAdapter(stemAdapter);
        stemAdapter.setItems(viewModel.stemTypes);
        // Row selections are forwarded to the shared dispatcher under code 21.
        stemAdapter.listener = new CallbackDispatcher(this, 21);

        int selectedIndex = viewModel.selectedIndex;
        int selectedPosition = stemAdapter.selectedPosition;
        // With selectedPosition -1 and a restored index of 2, only row 2 is redrawn; the
        // previous-row branch fires only if a position was already set.
        if (selectedPosition != selectedIndex) {
            if (selectedPosition != -1) {
                stemAdapter.notifyItemChanged(selectedPosition);
            }
            stemAdapter.selectedPosition = selectedIndex;
            stemAdapter.notifyItemChanged(selectedIndex);
        }
        saveButton.setEnabled(true);
    }

    @Override
    public final void initViews() {
        viewModel = new ViewModelProvider(
                        getViewModelStore(),
                        new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(SelectStemTypeVM.class);

        // Without the audio permissions the screen closes and nothing below runs, so selectedIndex
        // and selectedType stay unset.
        if (!PermissionHelper.hasAllPermissions(this, PermissionChecker.audioPermissions())) {
            finish();
            return;
        }
        Intent intent = getIntent();
        ArrayList<SourceItem> sourceItems = intent.getParcelableArrayListExtra("k_data");
        viewModel.typeList = sourceItems;
        int selectedIndex = INITIAL_INDEX;
        // Without items from the caller, fall back to a file shared into the app
        if (sourceItems == null || sourceItems.isEmpty()) {
            ArrayList<String> paths = ActivityHelper.getSharedFilePaths(this, intent, true);
            String path;
            if (paths.isEmpty()) {
                path = null;
            } else {
                // Only the first shared path is used; further files are ignored.
                path = paths.get(0);
            }
            if (path != null) {
                Analytics.logOpenBySystem2(1, "\u4eba\u58f0\u5206\u79bb", path);
                SourceItem item = new SourceItem();
                item.setPath(path);
                // Size comes from the file length, which is 0 for a missing file.
                item.setSize(new File(path).length());
                if (item.getDuration() > 300000L) {
                    util.TimeFormat.showToast(this, 2131886781);
                    finish();
                    return;
                }
                // Its result is not used here, and the item is added either way.
                SplashActivity.launchConsentFlow(this);
                // typeList is null when the intent carried no k_data list, so it is created before
                // adding.
                if (viewModel.typeList == null) {
                    viewModel.typeList = new ArrayList<>();
                }
                viewModel.typeList.add(item);
            }
        }
        // Restore the last stem choice unless it is out of range or locked
        int lastIndex = AppUtils.getIntPref("k_last_stem_index", 0);
        ArrayList<StemType> stemTypes = (ArrayList<StemType>) viewModel.stemTypes;
        // A stored 3 with four stem types is kept unless type 3 is pro and the user is not
        // premium; in that case, or when the stored value is out of range, the preference is reset
        // to 0 and the first type is used.
        if (lastIndex >= 0 && lastIndex < stemTypes.size()) {
            if (stemTypes.get(lastIndex).isPro && !AppSdkCore.isPremium()) {
                AppUtils.saveInt(0, "k_last_stem_index");
            } else {
                selectedIndex = lastIndex;
            }
        } else {
            AppUtils.saveInt(0, "k_last_stem_index");
        }
        viewModel.selectedIndex = selectedIndex;
        // Needs at least one stem type, because index 0 is read even after a reset.
        viewModel.selectedType = stemTypes.get(selectedIndex);
    }
}
