package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchPickTest {
    static MatrixCursor audio = new MatrixCursor(new String[]{"_id", "_data", "duration"});
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "duration"});
            if (u.toString().contains("audio")) c.addRow(new Object[]{7L, file.getPath(), 3000}); return c; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
    static File file;
    static void shot(android.app.Activity a, String path) throws Exception {
        android.view.View root = a.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, 1073741824), android.view.View.MeasureSpec.makeMeasureSpec(1920, 1073741824));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(path)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void open() throws Exception {
        android.app.Application ctx = RuntimeEnvironment.getApplication();
        file = new File(ctx.getExternalFilesDir(null), "song.mp3");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", file.getPath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes(); p.waitFor();
        ShadowContentResolver.registerProviderInternal("media", new Media());
        Shadows.shadowOf(ctx).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        app.media2.Globals.instance.refreshAudioPermission();
        int tool = Integer.getInteger("tool", 1);
        Intent i = app.launcher.ToolIntents.create(ctx, tool);
        SelectMediaActivity a = Robolectric.buildActivity(SelectMediaActivity.class, i).setup().get();
        for (int k = 0; k < 5; k++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(200); }
        System.out.println("tabs=" + a.tabLayout.getTabCount());
        app.media.picker.LocalAudioFragment f = null;
        for (androidx.fragment.app.Fragment fr : a.getSupportFragmentManager().getFragments()) if (fr instanceof app.media.picker.LocalAudioFragment) f = (app.media.picker.LocalAudioFragment) fr;
        System.out.println("rows=" + f.adapter.getItemCount());
        shot(a, "/tmp/pick1.png");
        RecyclerView rv = f.recyclerView;
        rv.measure(1080, 1500); rv.layout(0,0,1080,1500);
        System.out.println("children=" + rv.getChildCount());
        rv.getChildAt(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("selected=" + ((SelectMediaActivity) a).viewModel.selectedItems);
        a.confirmButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("next=" + next + " " + (next == null ? null : next.getExtras()));
    }
}
