/*
 * Drives the feedback screens under Robolectric against one FeedbackServer that is started for the
 * whole class, with its address published through the feedback.baseUrl system property before any
 * activity is built. Each test builds activities and answers picture picks through the shadow
 * activity's result. It then pumps the main looper with await until the background post has
 * finished, and checks what the server stored and which activity the screen started next. All
 * tests share the server, so thread counts are taken relative to a snapshot rather than from an
 * empty store.
 */
package com.dorvirix.feedbacklib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import localserver.FeedbackServer;
import model.Conversation;
import model.FeedbackMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/**
 * Feedback: the form posts its text and pictures to the feedback server (the local stand-in that
 * the feedback.baseUrl setting points at), the thread shows in the conversation list and opens in
 * MessageActivity, where a picture is appended to the thread and opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Shared by every test and never emptied between them, so a test must compare against the
     * threads it saw before acting.
     */
    private static FeedbackServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temporary directory per run, so no threads survive from an earlier run of the
        // class.
        server = new FeedbackServer(Files.createTempDirectory("feedback-server").toFile());
        // Set before any test builds an activity; the value is whatever address start returns for
        // the running server.
        System.setProperty("feedback.baseUrl", server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so the address doesn't reach other test classes that run later in the same JVM.
        System.clearProperty("feedback.baseUrl");
        server.stop();
    }

    /**
     * Polls up to 200 times, draining the main looper and sleeping 25 ms each round, so background
     * work gets at least five seconds; it returns the last check instead of throwing, which is why
     * callers wrap it in assertTrue.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Idling runs what background work has posted to the main thread; without it, UI state
            // such as isFinishing would never change.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    /**
     * Writes an 8 by 8 single-color PNG into the app's cache directory; the tests use different
     * names and colors so one test's bytes can't match another's file.
     */
    private static File picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so these exact bytes are what the
            // server must store unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps "add picture" and answers the picker with the file, as the system's picker would. */
    private static void pickPicture(Activity activity, Runnable tapAdd, File file) {
        tapAdd.run();
        // The add tap must have started a chooser for result; a screen that launched a picker
        // directly fails this check.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answering the chooser with RESULT_OK and a file URI delivers the file back through
        // onActivityResult as the user's choice.
        Shadows.shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void feedbackWithTextAndAPictureReachesTheServerAndItsThreadOpens() throws Exception {
        // Snapshot of threads left by other tests, removed below so only this test's thread
        // remains.
        List<String> before = server.threads();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        File shot = picture("shot.png", 0xFF3366CC);
        pickPicture(form, () -> form.findViewById(R.id.ic_add).performClick(), shot);
        // One thumbnail in the pictures layout shows the picked file was loaded before the form is
        // sent.
        assertTrue(await(() -> form.picturesLayout.getChildCount() == 1));

        // Checks the radio button with view id 2; the server is expected to store the same number
        // as the text "2".
        form.categoryGroup.check(2);
        ((EditText) form.findViewById(R.id.et_content)).setText("The vocals still bleed into the backing track");
        ((EditText) form.findViewById(R.id.et_contact)).setText("me@example.org");
        form.findViewById(R.id.btn_submit).performClick();
        // The third test shows a failed post leaves the form open, so waiting for isFinishing
        // waits for a successful post.
        assertTrue(await(form::isFinishing));

        // The server keeps the thread: its fields, the text and the picture's bytes.
        List<String> threads = server.threads();
        // With the snapshot removed, exactly one new thread must remain.
        threads.removeAll(before);
        assertEquals(1, threads.size());
        String id = threads.get(0);
        assertEquals("2", server.thread(id).getProperty("category"));
        assertEquals("me@example.org", server.thread(id).getProperty("contact"));
        assertEquals("vremover_oversea", server.thread(id).getProperty("app_code"));
        List<File> messages = server.messages(id);
        // The text is stored as the first message and the picture as the second, in the order they
        // were sent.
        assertEquals("The vocals still bleed into the backing track", new String(Files.readAllBytes(messages.get(0).toPath()), "UTF-8"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(messages.get(1).toPath()));

        // After a successful post the form opens MessageActivity with a Conversation whose feedId
        // is the server's thread id.
        Intent thread = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(id, ((Conversation) thread.getSerializableExtra("conversation")).feedId);

        // The conversation list shows the thread; a tap opens it.
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // At least one row, since the list also shows threads created by other tests.
        assertTrue(await(() -> rows.getAdapter().getItemCount() >= 1));
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind rows, so
        // child 0 exists to be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The id check below requires the first row to be the thread this test created.
        rows.getChildAt(0).performClick();
        Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(id, ((Conversation) opened.getSerializableExtra("conversation")).feedId);
    }

    @Test
    public void aPictureAddedToAThreadIsAppendedAndOpensFullScreen() throws Exception {
        // A text-only post is enough to create the thread that the picture is later added to.
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_content)).setText("Export stops at 99%");
        form.findViewById(R.id.btn_submit).performClick();
        assertTrue(await(form::isFinishing));
        // The intent the form starts is reused as-is to build MessageActivity for the same thread.
        Intent threadIntent = Shadows.shadowOf(form).getNextStartedActivity();
        String id = ((Conversation) threadIntent.getSerializableExtra("conversation")).feedId;

        MessageActivity thread = Robolectric.buildActivity(MessageActivity.class, threadIntent).setup().get();
        File screen = picture("screen.png", 0xFFCC3333);
        // The root view of the thread's layout; its last child is tapped as the add-picture
        // control.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) thread.findViewById(android.R.id.content)).getChildAt(0);
        pickPicture(thread, () -> root.getChildAt(root.getChildCount() - 1).performClick(), screen);
        // The append is done when the thread holds two messages and the second one has reached
        // state 0.
        assertTrue(await(() -> thread.messageStore.messages.size() == 2
                && ((FeedbackMessage) thread.messageStore.messages.get(1)).state == 0));
        // On the server the picture is the thread's second message, byte for byte.
        assertEquals(2, server.messages(id).size());
        assertArrayEquals(Files.readAllBytes(screen.toPath()), Files.readAllBytes(server.messages(id).get(1).toPath()));

        // Reports position 1, the picture message, to the image listener, which starts
        // PreviewPictureActivity as checked next.
        thread.imageListener.onProgress(1);
        Intent preview = Shadows.shadowOf(thread).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        PreviewPictureActivity full = Robolectric.buildActivity(PreviewPictureActivity.class, preview).setup().get();
        // The preview's root content view; a tap on it closes the preview.
        android.view.View content = ((android.view.ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(content);
        content.performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void tooShortFeedbackIsNotSentAndAFailedPostKeepsTheForm() throws Exception {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_content)).setText("bad");
        int before = server.threads().size();
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(String.format(form.getString(R.string.feedback_content_limit), 5), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.threads().size());

        // The server is out of reach: the form stays open for a retry.
        FeedbackServer gone = new FeedbackServer(Files.createTempDirectory("gone").toFile());
        // Points the SDK at a server that was started and then stopped, so its address no longer
        // answers.
        feedback.FeedbackSdk.getInstance().baseUrl = gone.start(0);
        gone.stop();
        ((EditText) form.findViewById(R.id.et_content)).setText("Long enough this time");
        form.findViewById(R.id.btn_submit).performClick();
        // The retry toast comes only after the failed post, so the loop waits for it before
        // checking the form.
        assertTrue(await(() -> form.getString(R.string.fail_retry).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!form.isFinishing());
        // No thread screen was started after the failure.
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
    }
}
