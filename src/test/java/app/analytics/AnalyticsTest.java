/*
 * Starts the splash screen, then the subscription guide screen opened with a "from" extra of
 * "splash_guide", and polls the analytics database until the newest "subscription" event's params
 * carry that value. The main looper is idled between polls so that work queued on it can run
 * before each read.
 */
package app.analytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import com.dorvirix.billing.GuideSubActivity;
import com.welnedor.analytics.superlabanalytics.AnalyticsDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplashActivity;

/**
 * The app's own analytics: once the app is ready, events that screens log land in the analytics
 * database (the stats upload can't reach its host; the events stay).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Returns the params column of the newest event with that name (highest id first), or null
     * when the database instance is not set yet or no such event is stored.
     */
    private static String storedParams(String name) {
        AnalyticsDatabase db = AnalyticsDatabase.instance;
        if (db == null) return null;
        try (Cursor c = db.getOpenHelper().getReadableDatabase().query(
                "SELECT params FROM event WHERE name = ? ORDER BY id DESC", new Object[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void eventsThatScreensLogLandInTheAnalyticsDatabase() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(GuideSubActivity.class, new Intent().putExtra("from", "splash_guide")).setup();
        String params = null;
        // Polls up to 200 times, 25 ms apart, so about 5 s plus looper time, and stops as soon as
        // the newest subscription event mentions splash_guide.
        for (int i = 0; i < 200 && (params == null || !params.contains("splash_guide")); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            params = storedParams("subscription");
        }
        // After the loop, null means no subscription event was ever stored, while a non-null value
        // without splash_guide means only some other subscription event was found.
        assertNotNull(params);
        assertTrue(params, params.contains("splash_guide"));
    }
}
