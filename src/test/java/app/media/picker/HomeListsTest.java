package app.media.picker;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.media2.AppInfo;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    static File tone(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=2", f.getPath())
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return f;
    }

    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File dir = AppInfo.getMusicDirectory();
        System.out.println("DIR " + dir);
        for (String n : new String[]{"song_a.mp3", "song_b.mp3"}) {
            File f = tone(dir, n);
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(f.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        dump(root, "");
        RecyclerView list = home.findViewById(vocal.remover.backing.tracks.acapella.extractor.song.maker.R.id.recyclerView);
        list.getChildAt(0).performClick();
        settle();
        android.content.Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        android.app.Activity prev = (android.app.Activity) Robolectric.buildActivity((Class) Class.forName(next.getComponent().getClassName()), next).setup().get();
        settle();
        View r2 = prev.getWindow().getDecorView();
        r2.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r2.layout(0, 0, 1080, 1920);
        System.out.println("FINISHING " + prev.isFinishing());
        dump(r2, "");
    }

    static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.getVisibility() == 0 ? "" : " hidden"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
