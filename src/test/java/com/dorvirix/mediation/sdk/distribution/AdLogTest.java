/*
 * Runs the ads code under Robolectric where no ad network fills a request. Building SplashActivity
 * starts the SDK, and awaitSdk pumps the main looper until SdkHolder.sharedState reports it is
 * initialized, after which the configured placements sit in sharedState.placements. One test
 * checks that the splash moves on to GuideSubActivity within 100 ms of looper time. The other puts
 * its own AdLog callback on one placement and follows a load and a show through the static AdLog
 * calls.
 */
package com.dorvirix.mediation.sdk.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.dorvirix.billing.GuideSubActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplashActivity;

/**
 * Ads plumbing over ad networks that load nothing: the placements come from mediation.json, a load
 * reports no fill to the placement's listener, and the splash goes on instead of waiting for its ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLogTest {

    /**
     * Polls initialized up to 200 times, 10 ms apart, idling the looper each round; a final idle
     * runs callbacks posted on completion, and a timeout doesn't fail here but in the tests' own
     * assertions.
     */
    private static void awaitSdk() throws InterruptedException {
        for (int i = 0; i < 200 && !SdkHolder.sharedState.initialized.get(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSplashGoesOnAtOnceWhenItsAdCannotBeShown() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitSdk();
        // 100 ms of looper time is the whole budget; a splash still waiting for its ad starts
        // nothing, the case the message names.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash still waits for its ad", next);
        assertEquals(GuideSubActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPlacementLoadReportsNoFillAndLeavesNothingToShow() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitSdk();
        // containsAll lets the configuration hold more placements than these five.
        assertTrue(SdkHolder.sharedState.placements.keySet().containsAll(
                List.of("vremover_splash", "vremover_result", "vremover_exit", "vremover_incentive", "vremover_play_back")));

        final List<String> heard = new ArrayList<>();
        ((Placement) SdkHolder.sharedState.placements.get("vremover_result")).callback = new AdLog() {
            @Override
            public void onAdLoadFailed(int code, String message) {
                heard.add("failed " + message);
            }

            @Override
            public void onShowRejected(AdAdapter adapter) {
                heard.add("rejected");
            }
        };
        // Called with null as its first argument; the answer comes through the callback, so the
        // loop idles for up to about one second until something is heard.
        AdLog.loadPlacement(null, "vremover_result");
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first event must be the load failure carrying the "No fill." message.
        assertEquals("failed No fill.", heard.get(0));
        assertFalse(AdLog.isPlacementLoaded("vremover_result"));
        // Showing a placement that never loaded is refused: the callback's last event is rejected
        // and the placement is not marked shown.
        AdLog.showPlacement("vremover_result", Robolectric.buildActivity(Activity.class).setup().get(), null);
        assertEquals("rejected", heard.get(heard.size() - 1));
        assertFalse(AdLog.isPlacementShown("vremover_result"));
    }
}
