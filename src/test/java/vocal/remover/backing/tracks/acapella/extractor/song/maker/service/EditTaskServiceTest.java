/*
 * Checks that the edit service is asked for only when a split is still running after the home
 * screen stops, and that the service's notification follows the split to its end. The tests drive
 * the shared TaskHolder.session directly. deliver() passes each service start the app requested to
 * the service, playing the part of the system. tearDown resets the session flags because the
 * session is static and outlives each test.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.task2.SplitSession;
import app.task2.TaskHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;

/**
 * The background task notification: a split that runs while the app goes to the background gets
 * the edit service's ongoing notification, which follows its progress; the end posts the final
 * notification, whose tap leads back to the task list.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTaskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A static field, so whatever a test leaves in it is seen by the next test unless tearDown
     * clears it.
     */
    private final SplitSession session = TaskHolder.session;

    @After
    public void tearDown() {
        // Cleared after each test so a flag left set cannot change whether the next test's service
        // is started.
        session.processing.set(false);
        session.serviceStarted.set(false);
        session.inBackground.set(false);
    }

    private static String text(Notification n) {
        return String.valueOf(Shadows.shadowOf(n).getContentText());
    }

    /** Runs the service command that the app just asked for. */
    private ServiceController<EditTaskService> deliver(ServiceController<EditTaskService> service) {
        // The intent is consumed here; if the app requested no start since the last call, it is
        // null and the next line throws.
        Intent command = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(EditTaskService.class.getName(), command.getComponent().getClassName());
        // Only the first command creates the service; later calls reuse the controller so the same
        // instance receives each further start, as a running service would.
        if (service == null) service = Robolectric.buildService(EditTaskService.class, command).create();
        service.withIntent(command).startCommand(0, 1);
        return service;
    }

    @Test
    public void aSplitInTheBackgroundShowsAndUpdatesTheTaskNotificationAndPostsTheFinalOne() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        session.start(2, ".aac", ".mp3");
        // While the home screen is in the foreground, starting a split requests no service.
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        // Once the screen stops, the app has requested the service, which deliver asserts.
        home.pause().stop();
        ServiceController<EditTaskService> service = deliver(null);
        Notification running = Shadows.shadowOf(service.get()).getLastForegroundNotification();
        // For a two-step split the text reads 1/2 at first and 2/2 after advance(1).
        assertEquals("1/2", text(running));
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        session.advance(1);
        deliver(service);
        assertEquals("2/2", text(Shadows.shadowOf(service.get()).getLastForegroundNotification()));

        session.addOutput("/music/song_vocals.mp3");
        // The idle runs the work posted after the output is added, which requests the last
        // command.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        deliver(service);
        // The last command makes the service stop itself; the final notification is then read from
        // the NotificationManager under id 2, not from the foreground slot, and it must no longer
        // be ongoing.
        assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = Shadows.shadowOf(nm).getNotification(2);
        assertFalse((done.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent back = Shadows.shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("k_child_index", -1));
        assertFalse(session.serviceStarted.get());
    }

    @Test
    public void aSplitThatEndsInTheForegroundStartsNoService() {
        // Here the split has its output before the screen stops, so the stop requests no service.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        session.start(1, ".aac", ".mp3");
        session.addOutput("/music/song_vocals.mp3");
        home.pause().stop();
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }
}
