/*
 * Drives one app start under Robolectric and records every screen it reaches. start() builds the
 * launch intent, empties the output folder and grants permissions. It then hands the first
 * activity to launch(), which sets it up, idles the main looper and calls snapshot().
 * followStarted() chains to whatever activity the current one started, and each configured tap
 * repeats the snapshot and the follow on the resulting screen. The shot counter is the state these
 * methods share: it numbers the files in capture order, so the names sort in the order the run
 * went.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.media3.DeviceAudioTrack;
import app.media3.FfprobeMetadataRetriever;

/**
 * Starts the program as a phone's launcher does and leaves, for each screen reached, a PNG and a
 * text dump of its view tree under target/start/. Properties (see README): start.activity (a class,
 * ".x" relative to the package), start.extras (k=v,k2=v2), start.taps (view id names, tapped in
 * order), start.follow (how many started activities to follow, default 4). The permissions that the
 * manifest requests are granted first, as the user's Allow does; media is read with the tests' host fills.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {FfprobeMetadataRetriever.class, DeviceAudioTrack.class})
public class StartTest {
    // A relative path, so it resolves against the working directory the test runs in.
    private final File out = new File("target/start");
    // Incremented before use in snapshot, so the first file is numbered 01.
    private int shot;

    @Test
    public void start() throws Exception {
        // mkdirs comes first so that listFiles below returns an array and not null when the folder
        // did not exist yet.
        out.mkdirs();
        // The folder holds this start's screens only.
        for (File old : out.listFiles()) old.delete();
        android.content.Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // requestedPermissions is null when the manifest requests none, hence the check before
        // granting.
        String[] asked = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) Shadows.shadowOf((Application) app).grantPermissions(asked);
        // This launcher-style intent survives only on the else branch, where setClassName pins its
        // component; a named activity replaces it with a bare intent that has no action or
        // category.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String named = System.getProperty("start.activity", "");
        if (!named.isEmpty()) {
            // A leading dot is prefixed with the package, so ".Main" in package p becomes p +
            // ".Main"; any other value is taken as a full class name.
            intent = new Intent().setClassName(pkg, named.startsWith(".") ? pkg + named : named);
        } else {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // The launcher's first match is used only if its class loads in this build; otherwise,
            // or when nothing matched, the first listed activity whose class loads is taken.
            String cls = found.isEmpty() || !built(found.get(0).activityInfo.name)
                    ? firstBuiltActivity(app) : found.get(0).activityInfo.name;
            if (cls == null) throw new AssertionError("no activity of the manifest is in the build");
            intent.setClassName(pkg, cls);
        }
        // An empty property splits to one empty string, which has no '=' and is skipped; so is any
        // pair with nothing before '='.
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            String k = kv.substring(0, eq), v = kv.substring(eq + 1);
            // Values are typed by their text: "-12" becomes an int extra, "true" or "false" a
            // boolean, anything else a String; a run of digits beyond int range makes parseInt
            // throw and ends the test.
            if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
            else if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
            else intent.putExtra(k, v);
        }
        Activity current = launch(intent);
        // Integer.getInteger gives 4 when the property is absent or not a number.
        int follow = Integer.getInteger("start.follow", 4);
        current = followStarted(current, follow);
        // Each tap is resolved on whatever activity is current at that moment, so a later tap acts
        // on the screen an earlier tap led to.
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.trim().isEmpty()) continue;
            // getIdentifier yields 0 for an unknown name, which ends in the same failure as a view
            // missing from this screen.
            int id = current.getResources().getIdentifier(tap.trim(), "id", pkg);
            View v = id == 0 ? null : current.findViewById(id);
            if (v == null) throw new AssertionError("no view with id " + tap + " on " + current.getClass().getName());
            v.performClick();
            // Lets the click's posted work run before the screen is drawn.
            idle();
            snapshot(current);
            current = followStarted(current, follow);
        }
    }

    // Returns the first activity, in the order the package manager lists them, whose class is on
    // the test classpath, or null if there is none.
    private static String firstBuiltActivity(android.content.Context app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (info.activities == null) return null;
        for (ActivityInfo a : info.activities) {
            if (built(a.name)) return a.name;
        }
        return null;
    }

    // Only checks that the class loads; Class.forName also initializes it, so its static
    // initializers run here.
    private static boolean built(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        // The intent must name an explicit component; followStarted drops intents without one
        // before calling here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        snapshot(a);
        return a;
    }

    // Makes at most follow hops; each hop waits for the current activity's next started intent,
    // launches it and makes it current.
    private Activity followStarted(Activity current, int follow) throws Exception {
        for (int i = 0; i < follow; i++) {
            // getNextStartedActivity consumes the intent, so each one is followed once.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            // A screen that moves on after a delay (the splash) gets up to 12 s of clock time.
            for (int s = 0; next == null && s < 12; s++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                next = Shadows.shadowOf(current).getNextStartedActivity();
            }
            // An implicit intent such as a share chooser ends the chain, as do twelve seconds with
            // no start.
            if (next == null || next.getComponent() == null) break;
            current = launch(next);
        }
        return current;
    }

    // Runs the main looper's tasks that are due now; delayed tasks wait for idleFor.
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void snapshot(Activity a) throws Exception {
        // For example, the third shot, taken on HomeActivity, is named "03-HomeActivity".
        String name = String.format("%02d-%s", ++shot, a.getClass().getSimpleName());
        // An activity that finished during setup gets only a text note and no PNG.
        if (a.isFinishing()) {
            try (PrintWriter w = new PrintWriter(new File(out, name + ".txt"))) {
                w.println(a.getClass().getName() + " finished while it started; nothing to draw");
            }
            return;
        }
        View root = a.getWindow().getDecorView();
        // 1080x1920 px is the configured 360x640 dp at xxhdpi, 3 px per dp, so the bitmap covers
        // the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        try (PrintWriter w = new PrintWriter(new File(out, name + ".txt"))) {
            dump(w, root, "");
        }
    }

    // Writes one line per view, depth first, indented two spaces per level: class, #entry name,
    // quoted text for a TextView, GONE or INVISIBLE when not visible, then left,top and width x
    // height.
    private static void dump(PrintWriter w, View v, String indent) {
        String id = "";
        // getResourceEntryName throws for an id with no resource entry; such a view is printed
        // without an id.
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
        w.printf("%s%s%s%s%s [%d,%d %dx%d]%n", indent, v.getClass().getName(), id, text, vis,
                v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(w, g.getChildAt(i), indent + "  ");
        }
    }
}
