package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import app.guide.GuideSequence;
import app.media2.TrackRecord;
import app.media3.MediaConverter;
import trackinfo.TrackOwner;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/**
 * One helper class serving several small roles, chosen by the constructor:
 * <ul>
 * <li>(Context) - first-run guides: entries added with a key, the id of the view to point at and
 * a text; show(root) waits until those views are laid out and walks the user through them. A key
 * shows once: it is then stored as false in {@link #preferences} (the app's preferences file).
 * The same instance carries the push token ({@link #token}, "msg_token").</li>
 * <li>() through {@link #getInstance()} - the separation model's settings (modelName,
 * channelGroups).</li>
 * <li>(View) - the music preview's download / play / progress controls under that view.</li>
 * <li>(buffer, listener, pool) - a pooled buffer with its size listener.</li>
 * </ul>
 */
public final class BillingClientWrapper {
    private static BillingClientWrapper instance;

    public Object activity;
    public Object preferences;
    public final ArrayList guides = new ArrayList();

    // Push token
    public Object token;
    public Object pendingListener;

    // Model settings
    public String modelName;
    public int[][] channelGroups;

    // Music preview controls
    public Object playView;
    public Object downloadView;
    public Object progressView;

    // Pooled buffer, export dialog, purchase scope
    public Object buffer;
    public Object listener;
    public Object pool;
    public Object dialog;
    public Object supplier;
    public Object scope;

    public BillingClientWrapper() {
    }

    public BillingClientWrapper(Context context) {
        this.activity = context;
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public BillingClientWrapper(View root) {
        this.playView = root.findViewById(R.id.iv_play);
        this.downloadView = root.findViewById(R.id.iv_download);
        this.progressView = root.findViewById(R.id.pb_download);
    }

    public BillingClientWrapper(Object buffer, Object listener, Object pool) {
        this.buffer = buffer;
        this.listener = listener;
        this.pool = pool;
    }

    /** The shared model settings. */
    public static synchronized BillingClientWrapper getInstance() {
        if (instance == null) {
            instance = new BillingClientWrapper();
        }
        return instance;
    }

    // ---------------------------------------------------------------- guides

    private boolean due(String key) {
        SharedPreferences prefs = (SharedPreferences) preferences;
        return prefs == null || prefs.getBoolean(key, true);
    }

    /** A guide entry: key, the view to point at, its text, and where the text goes. */
    public void addGuide(String key, int viewId, int textRes, int gravity) {
        if (!due(key)) {
            return;
        }
        TrackRecord record = new TrackRecord();
        record.path = key;
        record.stemType = viewId;
        record.id = textRes;
        record.duration = gravity;
        guides.add(record);
    }

    public void addTip(String key, int viewId, int textRes, int gravity) {
        addGuide(key, viewId, textRes, gravity);
    }

    public void addGuideItem(String key, int viewId, int textRes, int gravity) {
        addGuide(key, viewId, textRes, gravity);
    }

    public void addItem(String key, int viewId, int textRes, int gravity) {
        addGuide(key, viewId, textRes, gravity);
    }

    public void load(String key, int viewId, int textRes, int gravity) {
        addGuide(key, viewId, textRes, gravity);
    }

    public void show(String key, int viewId, int textRes, int gravity) {
        addGuide(key, viewId, textRes, gravity);
    }

    /** Waits until the guides' views under root have a size, then shows them (DecodeOutcome 5). */
    public void show(View root) {
        if (guides.isEmpty() || root == null) {
            return;
        }
        int[] ids = new int[guides.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((TrackRecord) guides.get(i)).stemType;
        }
        new MediaConverter(8).waitForLayout(root, new DecodeOutcome(5, this), ids);
    }

    public void showGuide(View root) {
        show(root);
    }

    public void showFor(View view) {
        show(view);
    }

    public void attachTo(View view) {
        show(view);
    }

    /** The measured place of a guide's view; the guide is then marked as shown. */
    public void addHighlight(TrackRecord record, View view, float centerX, float centerY, float width, float height) {
        record.owner = new TrackOwner(view, centerX, centerY, width, height, record.id);
        SharedPreferences prefs = (SharedPreferences) preferences;
        if (prefs != null && record.path != null) {
            prefs.edit().putBoolean(record.path, false).apply();
        }
    }

    public void showGuides(GuideSequence sequence) {
        if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
            sequence.show();
        }
    }

    // ---------------------------------------------------------------- push token

    /** A new token from the push service; kept in memory and in "msg_token". */
    public void setToken(String value) {
        this.token = value;
        SharedPreferences prefs = (SharedPreferences) preferences;
        if (prefs != null) {
            prefs.edit().putString("msg_token", value).apply();
        }
    }

    public void updateToken(String value) {
        setToken(value);
        if (pendingListener instanceof SoftReference) {
            ((SoftReference) pendingListener).clear();
        }
    }
}
