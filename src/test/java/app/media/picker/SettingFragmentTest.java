/*
 * Robolectric tests for the home screen's settings page. settingsTab builds HomeActivity, moves
 * its pager to page 2 and clears earlier starts, so each tap reads only the intent that tap
 * caused. The first test checks what every row starts. The second drives RateDialogActivity with
 * its stars and reads the default shared preferences to see which branch ran. The third checks the
 * permission banner pager before and after notifications are turned off.
 */
package app.media.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.viewpager2.widget.ViewPager2;
import com.dorvirix.feedbacklib.activity.FeedbackActivity;
import com.dotacamp.ratelib.RateDialogActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity;

/** The settings tab of the home screen: each row opens what it names; the rate prompt's two branches. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Jumps to page 2 without smooth scrolling, idles so the page's fragment is created, then
     * drops any intents queued during startup.
     */
    private static HomeActivity settingsTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager2) home.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /**
     * Clicks, idles so posted starts happen, and takes the next started intent, which is null if
     * nothing started.
     */
    private static Intent tap(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensWhatItNames() {
        HomeActivity home = settingsTab();
        // Share wraps a send intent in a chooser. The sent text ends with the store query for this
        // package.
        Intent share = tap(home, R.id.tv_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));

        // The feedback and contact rows both open FeedbackActivity.
        assertEquals(FeedbackActivity.class.getName(), tap(home, R.id.tv_feedback).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), tap(home, R.id.tv_contact).getComponent().getClassName());
        assertEquals(RateDialogActivity.class.getName(), tap(home, R.id.tv_rate).getComponent().getClassName());
        // The business row's intent is aimed at the store app's package.
        assertEquals("com.android.vending", tap(home, R.id.tv_business).getPackage());

        // The web rows: the page gets its title and loads in the WebView.
        Intent terms = tap(home, R.id.tv_term);
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        // WebActivity is built with the tapped intent, so the test sees the title it sets and the
        // URL its WebView loads.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, terms).setup().get();
        assertEquals(home.getString(R.string.navigation_terms), page.getTitle().toString());
        assertEquals("https://static.appsite.example/removevocal/tos/gp_index.html?lang=en",
                Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The privacy row passes a path containing "/privacy/" in k_path.
        assertTrue(tap(home, R.id.tv_privacy).getStringExtra("k_path").contains("/privacy/"));
        // The about row passes the help-center string as the title.
        assertEquals(home.getString(R.string.help_center), tap(home, R.id.tv_about).getStringExtra("k_title"));
    }

    @Test
    public void aHighRatingGoesToTheStoreAndALowOneToFeedback() {
        HomeActivity home = settingsTab();
        // The default shared preferences file name, package name plus "_preferences", where the
        // rate prompt keeps its flags.
        SharedPreferences prefs = home.getSharedPreferences(home.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        RateDialogActivity prompt = Robolectric.buildActivity(RateDialogActivity.class, tap(home, R.id.tv_rate)).setup().get();
        // The first child of the content view is the row of stars.
        ViewGroup stars = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        // Child 4 is the fifth star. The prompt finishes, records rate_clicked and opens the store
        // without counting feedback.
        stars.getChildAt(4).performClick();
        assertTrue(prompt.isFinishing());
        assertTrue(prefs.getBoolean("rate_clicked", false));
        assertEquals("com.android.vending", Shadows.shadowOf(prompt).getNextStartedActivity().getPackage());
        assertEquals(0, prefs.getInt("rate_feedback_count", 0));

        // A second prompt is built from a new tap; the preferences keep the values from the first
        // round.
        RateDialogActivity again = Robolectric.buildActivity(RateDialogActivity.class, tap(home, R.id.tv_rate)).setup().get();
        ViewGroup stars2 = (ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 is the second star. The prompt finishes, the feedback count goes from 0 to 1,
        // and FeedbackActivity is the next queued start.
        stars2.getChildAt(1).performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, prefs.getInt("rate_feedback_count", 0));
        ShadowActivity shadowHome = Shadows.shadowOf(home);
        assertEquals(FeedbackActivity.class.getName(), shadowHome.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePermissionBannersFollowTheAppsStateAndOpenTheSystemPages() {
        HomeActivity home = settingsTab();
        // Inside a ViewPager2, child 0 is its internal RecyclerView, and the first page row is
        // taken from it.
        ViewPager2 banner = home.findViewById(R.id.vp_banner);
        android.view.View battery = ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertEquals(home.getString(R.string.task_notification_permission_battery_message),
                ((android.widget.TextView) battery.findViewById(R.id.banner_message)).getText().toString());
        // Tapping the battery banner starts the system request to ignore battery optimizations.
        battery.performClick();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Shadows.shadowOf(home).getNextStartedActivity().getAction());

        // Notifications get turned off: the next refresh puts their banner first, and it opens
        // the app's notification settings.
        Shadows.shadowOf((android.app.NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // Moves the looper clock 3 s ahead, so delayed posts due in that window run and refresh
        // the banners.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        String title = home.getString(R.string.task_notification_permission_full_title);
        // Goes back to page 0, where the notification banner must now be first.
        banner.setCurrentItem(0, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Lays out at 1080 x 400 so the pager binds its page and the view holder for position 0
        // exists.
        banner.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 400);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the layout above must come first.
        android.view.View notify = ((androidx.recyclerview.widget.RecyclerView) banner.getChildAt(0))
                .findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, ((android.widget.TextView) notify.findViewById(R.id.banner_title)).getText().toString());
        notify.performClick();
        // This page is started for a result, so it is read from the for-result queue, not the
        // plain one.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                Shadows.shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
