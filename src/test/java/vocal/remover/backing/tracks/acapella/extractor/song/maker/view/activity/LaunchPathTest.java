/*
 * Runs the app's launch path in Robolectric as one chain. Each screen is built from the intent the
 * previous one started, so the splash, the guide and Home receive the extras a real launch would
 * pass. The first test then checks that a tab click, and a later intent delivered to the running
 * Home, move the pager and show a fragment that has content. The second test refuses Home's audio
 * permission request and checks that the settings page opens and that the launcher comes only on
 * the second back press.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dorvirix.billing.GuideSubActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.media.picker.SettingFragment;
import app.media.picker.ToolsFragment;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/** The launch path: splash, the guide paywall for an unpaid user, Home and its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathTest {

    @Test
    public void splashLeadsThroughTheGuideToHomeWhoseTabsSwitch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Advances simulated time one second per pass for at most 12 passes, and stops at the
        // first started intent. The splash's delay can be any length up to that limit; past it,
        // next stays null and the assertion below fails with its message.
        for (int s = 0; next == null && s < 12; s++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash moves on", next);
        assertEquals(GuideSubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash_guide", next.getStringExtra("from"));

        // Building the guide from the splash's own intent keeps its extras, so the guide sees the
        // same "from" value the previous assertion checked.
        GuideSubActivity guide = Robolectric.buildActivity(GuideSubActivity.class, next).setup().get();
        guide.findViewById(R.id.skip).performClick();
        Intent home = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Skip must do two things: start Home and finish the guide, so the guide does not stay
        // under Home.
        assertTrue(guide.isFinishing());

        // The controller is kept because newIntent further down needs it to deliver an intent to
        // this same running instance.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        HomeActivity activity = controller.get();
        // The raw id is used as it stands; the test treats the view it finds as the pager whose
        // current item follows the selected tab.
        ViewPager2 pager = activity.findViewById(2131362814);
        ViewGroup tabs = activity.findViewById(R.id.tabLayout);
        // Each direct child of the tab layout counts as one tab, and the first one starts
        // selected.
        assertEquals(3, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());

        tabs.getChildAt(2).performClick();
        // The click's page change and fragment creation are posted, so the main looper is idled
        // before the pager and fragment are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertShown(activity, SettingFragment.class);

        // A later start with k_index reaches the running Home through onNewIntent.
        Intent again = ActivityHelper.createIntent(activity, "home").putExtra("k_index", 1);
        controller.newIntent(again);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // k_index 1 puts the pager on the middle tab, here the tools page.
        assertEquals(1, pager.getCurrentItem());
        assertShown(activity, ToolsFragment.class);
    }

    @Test
    public void homeAsksForAudioAgainAfterARefusalAndLeavesOnASecondBack() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Reads the most recent permission request Home made during setup; it only has to contain
        // READ_MEDIA_AUDIO among the permissions it asks for.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.READ_MEDIA_AUDIO));

        // The user refuses: with no rationale due, the app's settings page is opened to grant it there.
        int[] refused = new int[asked.requestedPermissions.length];
        // Every requested permission is denied, and the request's own code is passed back so the
        // result matches the request that was made.
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // The settings page is started for a result, so it shows up in
        // getNextStartedActivityForResult and not in the plain started list.
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Drains anything started during the ten idle seconds, so the back-press checks below see
        // only what back itself starts.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) { }
        activity.onBackPressed();
        // The first back press starts nothing; a second one must follow for Home to send the
        // launcher intent.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(Shadows.shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Passes on the first fragment of the given type that is resumed and whose root view is a
     * ViewGroup with at least one child. A matching fragment that is not resumed, such as an
     * off-screen page, is skipped, and if no fragment matches at all the method throws.
     */
    private static void assertShown(HomeActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                View v = f.getView();
                assertTrue(type.getSimpleName() + " has content", v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0);
                return;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
