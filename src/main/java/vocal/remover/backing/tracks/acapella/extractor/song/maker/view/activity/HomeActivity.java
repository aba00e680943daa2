/*
 * Main screen: a ViewPager2 shows the view model's sections, with a custom TabLayout holding one
 * icon tab per page. It also drives the audio permission flow: it asks at setup when access is
 * missing, asks again on each refusal, and opens the system settings when refusal comes with no
 * rationale due. Setup sends a launch analytics event and handles the exit ad slot. A double back
 * press within two seconds sends the user to the home screen. Each start refreshes the permission
 * state and syncs server time while no sync has yet been recorded.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import callbacks.ActivityResultHandler;

import compat.ColorResolver;
import compat.ResourceDefaults;

import tabs.TabPageListener;

import app.splitter.AdSlots;

import app.media2.AppInfo;
import app.media2.Globals;
import app.media2.PermissionChecker;
import app.media2.ServerClock;
import app.media2.ServerTimeSync;

import app.ads.ImpressionRecorder;

import app.chord.view.PermissionHelper;

import app.ui.listener.HomeCallback;

import app.adapters.FragmentTab;
import app.adapters.PagerFragmentAdapter;

import app.analytics.AnalyticsInitializer;

import app.dispatch.DispatchRunnable;

import app.download2.AppExecutors;
import app.download2.NetworkClient;

import app.events.EventCallback;
import app.events.EventCallbacks;

import app.firebase.ConsentState;

import util.TimeFormat;

import permcompat.PermissionRequests;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.Pair;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TabLayout;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.HomeActivityVM;

public class HomeActivity extends BaseActivity<HomeActivityVM> {
    public static final int FLAG;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Requests several permissions at once; results go to HomeCallback variant 0.
     */
    public ActivityResultLauncher permissionLauncher;
    public ActivityResultLauncher settingsLauncher;
    /**
     * elapsedRealtime of the last back press that showed the hint; a second press within 2000 ms
     * of it sends the app home.
     */
    public long lastBackPressedTime;

    static {
        FLAG = 0;
    }

    /**
     * Only a refusal triggers another request; a grant does nothing here.
     */
    public static void onPermissionResult(HomeActivity activity, Boolean granted) {
        activity.getClass();
        if (!granted) {
            activity.requestPermissions();
        }
    }

    /**
     * The permission launcher's result: a refusal with no rationale due leads to the settings.
     */
    public final void onPermissionsResult() {
        openPermissionSettings();
    }

    /**
     * Observes the permission state; a refusal asks again.
     */
    public static void onStatusChanged(HomeActivity activity, Boolean granted) {
        onPermissionResult(activity, granted);
    }

    /**
     * Tries the result launcher first; if launching throws, it falls back to a direct permission
     * request with request code 1.
     */
    private void requestPermissions() {
        try {
            this.permissionLauncher.launch(PermissionChecker.audioPermissions());
        } catch (Exception e) {
            try {
                PermissionRequests.requestPermissions(this, PermissionChecker.audioPermissions(), 1);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
        getString(2131886517, new Object[]{getString(2131886121)});
    }

    /**
     * Relies on viewModel having been set in initViews, because it reads its sections.
     */
    @Override
    public final void initEvents() {
        this.viewPager.setAdapter(new PagerFragmentAdapter(this, ((HomeActivityVM) this.viewModel).sections));
        TabLayout tabs = this.tabLayout;
        ViewPager2 pager = this.viewPager;
        tabs.getClass();
        FragmentStateAdapter adapter = (FragmentStateAdapter) pager.getAdapter();
        if (adapter instanceof PagerFragmentAdapter) {
            PagerFragmentAdapter pagerAdapter = (PagerFragmentAdapter) adapter;
            // The tab layout keeps the pager so a tab click can switch pages, and the page
            // callback below reports page changes back to the tabs.
            tabs.pager = pager;
            TabPageListener tabPageListener = new TabPageListener(tabs, 3);
            pager.registerOnPageChangeCallback(tabPageListener);
            // Clears old tabs, so running this again does not duplicate icons.
            tabs.removeAllViews();
            int size = ((PagerFragmentAdapter) adapter).fragments.size();
            Context context = tabs.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // With no fragments no tab is added and none is selected, which avoids getChildAt(0)
            // on an empty layout.
            if (size != 0) {
                for (int index = 0; index < size; index++) {
                    ImageView tabIcon = (ImageView) inflater.inflate(2131558702, tabs, false);
                    tabIcon.setContentDescription(context.getString(((FragmentTab) pagerAdapter.fragments.get(index)).tabId));
                    tabIcon.setImageResource(((FragmentTab) pagerAdapter.fragments.get(index)).tabIndex);
                    // The tag stores the page index that the shared click listener uses to tell
                    // the tabs apart.
                    tabIcon.setTag(Integer.valueOf(index));
                    tabIcon.setOnClickListener(tabs);
                    tabIcon.setOnLongClickListener(tabs);
                    tabs.addView(tabIcon);
                }
                tabs.selected = 0;
                tabs.getChildAt(0).setSelected(true);
            }
        }
        // Asks for audio access once the pages are set up if the shared checker reports it
        // missing.
        if (!Globals.instance.audioGranted) {
            requestPermissions();
        }
    }

    @Override
    public final int[] getGradientColors(Resources resources) {
        Object defaults = ResourceDefaults.lock;
        // Four colors in order; the status bar uses the first and the navigation bar the last.
        return new int[]{ColorResolver.getColor(resources, 2131099754, null), ColorResolver.getColor(resources, 2131099751, null), ColorResolver.getColor(resources, 2131099752, null), ColorResolver.getColor(resources, 2131099753, null)};
    }

    @Override
    public final int getLayoutId() {
        return 2131558435;
    }

    @Override
    public final void initData() {
        this.tabLayout = (TabLayout) findViewById(2131362671);
        this.viewPager = (ViewPager2) findViewById(2131362814);
        // Both launchers are registered during setup, since AndroidX requires
        // registerForActivityResult before the activity reaches STARTED.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new HomeCallback(this, 0));
        this.settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (androidx.activity.result.ActivityResultCallback) new ActivityResultHandler(9));
        ((LiveData) Globals.instance.state).observe(this, new HomeCallback(this, 1));
        // Shows the exit ad if loaded; otherwise an ImpressionRecorder for that slot is posted to
        // the main thread.
        if (AdSlots.isLoaded("vremover_exit")) {
            AdSlots.show(this, "vremover_exit");
        } else {
            AppExecutors.mainThread.execute(new ImpressionRecorder("vremover_exit", 0));
        }
    }

    @Override
    public final void initViews() {
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelStore viewModelStore = getViewModelStore();
        // The view model comes from the activity's own store, so the same instance survives
        // configuration changes.
        this.viewModel = (HomeActivityVM) new ViewModelProvider(viewModelStore, factory).get(HomeActivityVM.class);
        // Finds the first registered AnalyticsInitializer; if none exists, no launch event is
        // sent.
        Iterator iterator = EventCallbacks.defaultCallback.callbacks.iterator();
        AnalyticsInitializer initializer = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            EventCallback callback = (EventCallback) iterator.next();
            if (AnalyticsInitializer.class.isInstance(callback)) {
                initializer = (AnalyticsInitializer) callback;
                break;
            }
        }
        if (initializer != null) {
            // Sends a "run" event with the single pair name=launch, when analytics is available.
            Pair[] pairs = {new Pair("name", "launch")};
            app.analytics.Analytics analytics = initializer.getAnalytics();
            if (analytics != null) {
                analytics.track("run", Arrays.copyOf(pairs, 1));
            }
        }
        // Resets the launch check, as onNewIntent also does.
        AppInfo.INSTANCE.launchChecked = false;
        ConsentState.status.observe(this, new HomeCallback(this, 2));
    }

    /**
     * Refreshes the state, then returns if access is granted or a rationale is still due, because
     * the system dialog can still ask then. Otherwise it opens the permission settings and falls
     * back to the app details screen if that fails.
     */
    public final void openPermissionSettings() {
        PermissionChecker checker = Globals.instance;
        checker.refreshAudioPermission();
        if (checker.audioGranted || PermissionHelper.shouldShowRationale(this, PermissionChecker.audioPermissions())) {
            return;
        }
        try {
            this.settingsLauncher.launch(PermissionChecker.getSettingsIntent(this));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startActivity(PermissionHelper.appDetailsIntent(this));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 leads back into the settings check.
        if (requestCode == 1) {
            openPermissionSettings();
        }
    }

    @Override
    public final void onBackPressed() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Example: a press at 10000 ms is stored; a press at 11500 ms meets 10000 + 2000 > 11500
        // and goes home, while a press at 12500 ms shows the hint again and stores the new time.
        if (this.lastBackPressedTime + 2000 > elapsedRealtime) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                // Starting the home screen leaves this activity alive in the back stack; only if
                // that fails is it finished.
                startActivity(intent);
            } catch (Exception e) {
                finish();
            }
        } else {
            this.lastBackPressedTime = elapsedRealtime;
            Toast.makeText(this, 2131886625, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the exit ad slot after the base teardown.
        AdSlots.destroy("vremover_exit");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppInfo.INSTANCE.launchChecked = false;
        // The new intent is handled later by a DispatchRunnable posted to the main handler, not
        // inline.
        TimeFormat.mainHandler().post(new DispatchRunnable(17, this, intent));
    }

    @Override
    public final void onStart() {
        super.onStart();
        PermissionChecker checker = Globals.instance;
        // The refresh runs only while access is still missing.
        if (!checker.audioGranted) {
            checker.refreshAudioPermission();
        }
        // The time request to a public time service is sent only while no sync time is recorded,
        // so later starts skip it.
        if (ServerClock.instance.lastSyncTime == 0) {
            NetworkClient.instance.request("https://worldtimeapi.org/api/timezone/America/New_York", null, new ServerTimeSync(0));
        }
    }

    @Override
    public final int getNavigationBarColor() {
        Resources resources = getResources();
        Object defaults = ResourceDefaults.lock;
        return ColorResolver.getColor(resources, 2131099753, null);
    }

    @Override
    public final int getStatusBarColor() {
        Resources resources = getResources();
        Object defaults = ResourceDefaults.lock;
        return ColorResolver.getColor(resources, 2131099754, null);
    }
}
