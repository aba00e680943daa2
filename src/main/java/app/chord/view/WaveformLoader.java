/*
 * Loads waveform pictures or peak samples for audio files into views, caching them in memory and
 * on disk. loadWave serves a view from the in-memory caches, or registers it and posts a type 4
 * request. onEvent dispatches by message type. Types 1 and 2 render a waveform picture with two
 * tools in turn, 4 decodes peaks from the audio, 5 pushes partial peaks, and 3 applies a finished
 * result to its view. Every finished result goes through deliver, which caches it, posts a type 3
 * WaveMessage and, when its first argument is 1, writes it to disk. Views are matched by tag, so a
 * view reused for another key ignores stale results.
 */
package app.chord.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import app.ads2.HashCombiner;
import app.audio.AudioDecoder;
import app.audio.RecognizerLauncher;
import recognizer.BaseRecognizer;
import app.download2.FileUtils;
import app.download2.TaskEventListener;
import app.media2.AppInfo;
import app.render.ContentBuilderImpl;
import util.TimeFormat;
import app.wave.PeakBuffer;
import app.wave.WaveGenerator;

import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.VideoEditor;
import com.dorvirix.ffmpeg.FFmpegHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.BaseWaveView;

public final class WaveformLoader implements TaskEventListener {

    /**
     * Views waiting for a picture, keyed by audio path. An entry is removed when its result
     * arrives or FFmpeg rendering fails.
     */
    public final HashMap imageViews = new HashMap();
    /**
     * Each LruCache counts entries, so it keeps the 30 most recently used keys. imageCache maps a
     * key to a picture file path.
     */
    public final LruCache imageCache = new LruCache(30);
    /**
     * Views waiting for peak samples. A key already present also marks a request in flight, so
     * loadWave only swaps in the newer view.
     */
    public final HashMap waveViews = new HashMap();
    /**
     * Maps a key to its decoded PeakBuffer, limited to 30 entries like imageCache.
     */
    public final LruCache waveCache = new LruCache(30);

    /**
     * Builds the .awave path in the temp directory from TimeFormat.fileKey. A null key falls back
     * to the current time, so the name differs on each call and matches no earlier file.
     */
    public static String waveFilePath(String path) {
        Object key = TimeFormat.fileKey(path);
        return new File(AppInfo.INSTANCE.getTempDirectory().getAbsolutePath(), (key == null ? System.currentTimeMillis() : key) + ".awave").getAbsolutePath();
    }

    @Override // app.download2.TaskEventListener
    public final void onEvent(int messageType, Object obj, int first, int second) {
        ImageView imageView;
        BaseWaveView waveView;
        if (messageType != 1) {
            HashMap imageMap = this.imageViews;
            if (messageType != 2) {
                HashMap waveMap = this.waveViews;
                BaseWaveView waveView2;
                if (messageType != 3) {
                    if (messageType != 4) {
                        // Type 5 carries a partial PeakBuffer. The view is looked up but not
                        // removed, so later updates and the final result can still reach it.
                        if (messageType == 5 && (obj instanceof PeakBuffer)) {
                            PeakBuffer buffer = (PeakBuffer) obj;
                            waveView2 = (BaseWaveView) waveMap.get(buffer.path);
                            if (waveView2 != null && buffer.path.equals(waveView2.getTag())) {
                                waveView2.setData(buffer.samples, buffer.duration);
                            }
                        }
                    } else {
                        // Type 4 reuses a saved .awdata sample file if one exists. Passing 2 as
                        // first keeps deliver from writing the file back over itself.
                        String path = (String) obj;
                        Object nowTime = TimeFormat.fileKey(path);
                        File file = new File(AppInfo.INSTANCE.getTempDirectory().getAbsolutePath(), (nowTime == null ? System.currentTimeMillis() : nowTime) + ".awdata");
                        String absolutePath = file.getAbsolutePath();
                        if (file.exists()) {
                            this.deliver(2, path, absolutePath, absolutePath, 0, null);
                        } else {
                            long duration = TimeFormat.getDuration(path);
                            // The peak count is duration/500, at least 64, rounded up to a
                            // multiple of 64. A duration of 100000 gives 200 and then 256; 10000
                            // gives 20 and then 64.
                            int max = Math.max((int) (duration / 500), 64);
                            int remainder = max % 64;
                            if (remainder != 0) {
                                max += 64 - remainder;
                            }
                            if (max % 2 == 1) {
                                max++;
                            }
                            WaveGenerator generator = new WaveGenerator();
                            // Files ending in .wav, in any letter case, go to RecognizerLauncher;
                            // all others go to AudioDecoder.
                            if (path.toLowerCase().endsWith(".wav")) {
                                generator.decoder = new RecognizerLauncher();
                            } else {
                                generator.decoder = new AudioDecoder();
                            }
                            short[] peaks = new short[max];
                            PeakBuffer amplitudeBuffer = new PeakBuffer();
                            generator.buffer = amplitudeBuffer;
                            generator.size = max;
                            generator.peaks = peaks;
                            amplitudeBuffer.path = path;
                            amplitudeBuffer.samples = peaks;
                            // The callback gets this loader, the key, both message arguments and
                            // the .awdata path.
                            generator.callback = new ContentBuilderImpl(this, path, first, second, absolutePath);
                            // Counters are reset and the decoder is wired to the generator before
                            // start. If start fails, finish is called with no buffer at once.
                            if (!generator.running) {
                                generator.running = true;
                                generator.elapsed = 0L;
                                generator.writeIndex = 0;
                                generator.readIndex = 0;
                                generator.lastTime = -1L;
                                BaseRecognizer _audioDecoder = generator.decoder;
                                _audioDecoder.listener = generator;
                                boolean isOkay = _audioDecoder.start(path);
                                Log.e("AudioWaveGenerator", "generator audioDecoder start " + isOkay);
                                if (!isOkay) {
                                    generator.finish(null);
                                }
                            }
                        }
                    }
                } else if (obj instanceof WaveMessage) {
                    WaveMessage waveMessage = (WaveMessage) obj;
                    if (waveMessage.kind == 1) {
                        // Kind 1 is a picture file, decoded in RGB_565, which uses two bytes per
                        // pixel instead of ARGB_8888's four.
                        imageView = (ImageView) imageMap.remove(waveMessage.key);
                        if (imageView != null && waveMessage.key.equals(imageView.getTag())) {
                            String imagePath = waveMessage.filePath;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
                        }
                    } else if (waveMessage.kind == 0) {
                        // Kind 0 removes the key from both maps, which ends the request, so a
                        // later loadWave that misses the caches starts a new one.
                        imageMap.remove(waveMessage.key);
                        waveView = (BaseWaveView) waveMap.remove(waveMessage.key);
                        if (waveView != null && waveMessage.key.equals(waveView.getTag())) {
                            String dataPath = waveMessage.filePath;
                            short[] samples = waveMessage.samples;
                            // Without samples in the message, they are read from the .awdata file
                            // in deliver's text format, with the duration first. Any read or parse
                            // error is only printed, leaving the view empty as loadWave set it.
                            if (samples == null) {
                                try (FileInputStream fileInputStream = new FileInputStream(dataPath)) {
                                    byte[] bytes = new byte[fileInputStream.available()];
                                    int read = fileInputStream.read(bytes);
                                    String[] split = new String(bytes, 0, read).split(",");
                                    short[] values = new short[split.length - 1];
                                    int parseInt = Integer.parseInt(split[0]);
                                    for (int i = 0; i < values.length; i++) {
                                        values[i] = Short.parseShort(split[i + 1]);
                                    }
                                    waveView.setData(values, parseInt);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            } else {
                                waveView.setData(samples, waveMessage.duration);
                            }
                        }
                    }
                }
            } else {
                // Type 2 is the FFmpeg attempt. An empty result drops the image view but leaves
                // the wave view registered.
                String data = (String) obj;
                Context applicationContext = App.getContext().getApplicationContext();
                String executeShowwavespic = FFmpegHelper.singleton(applicationContext).executeShowwavespic(data, AppInfo.INSTANCE.createTempFilePath(".jpg"), null);
                if (TextUtils.isEmpty(executeShowwavespic)) {
                    imageMap.remove(data);
                } else {
                    // second becomes deliver's first, so it decides whether the picture is also
                    // copied to the .awave path.
                    this.deliver(second, data, executeShowwavespic, waveFilePath(data), 1, null);
                }
            }
        } else {
            // Type 1 reuses a saved .awave picture; failing that, it renders one with LanSoEditor
            // if that library is loaded.
            String data = (String) obj;
            String waveFilePath = waveFilePath(data);
            if (HashCombiner.fileExists(waveFilePath)) {
                this.deliver(2, data, waveFilePath, waveFilePath, 1, null);
                return;
            }
            String executeShowwavespic = null;
            if (LanSoEditor.isLibrariesLoaded()) {
                try {
                    VideoEditor videoEditor = new VideoEditor();
                    executeShowwavespic = videoEditor.executeShowwavespic(data, AppInfo.INSTANCE.createTempFilePath(".jpg"));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(executeShowwavespic)) {
                // With no picture, this loader registers in TimeFormat.listeners, which is created
                // on first use. It then sends a type 2 message with the same arguments to the
                // worker handler.
                if (TimeFormat.listeners == null) {
                    TimeFormat.listeners = new Vector();
                }
                TimeFormat.listeners.add(this);
                Message.obtain(TimeFormat.workerHandler(), 2, first, second, data).sendToTarget();
            } else {
                this.deliver(second, data, executeShowwavespic, waveFilePath, 1, null);
            }
        }
    }

    /**
     * Clears the view and tags it with the key first, so results for an earlier key no longer
     * match. Lookup order is cached samples, then a cached picture whose file still exists, then a
     * new background request.
     */
    public final void loadWave(BaseWaveView waveView, String str, boolean visibleLoad) {
        if (waveView != null && str != null) {
            waveView.setData(null, 0);
            waveView.setImageBitmap(null);
            waveView.setTag(str);
            PeakBuffer buffer = (PeakBuffer) this.waveCache.get(str);
            if (buffer == null || buffer.samples == null) {
                String cachedImage = (String) this.imageCache.get(str);
                if (cachedImage == null || !HashCombiner.fileExists(cachedImage)) {
                    waveView.setTag(str);
                    this.imageViews.put(str, waveView);
                    // A request for this key is already running, so only the view is replaced and
                    // the result goes to the newest view.
                    if (this.waveViews.containsKey(str)) {
                        this.waveViews.put(str, waveView);
                        return;
                    } else {
                        this.waveViews.put(str, waveView);
                        // visibleLoad picks 1 or 2 as the request's extra argument.
                        TimeFormat.postToWorker(this, 4, 0, visibleLoad ? 1 : 2, str);
                        return;
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                waveView.setImageBitmap(BitmapFactory.decodeFile(cachedImage, options));
                return;
            }
            waveView.setData(buffer.samples, buffer.duration);
        }
    }

    /**
     * Caches the result, posts it to the main thread as a type 3 WaveMessage, and persists it when
     * first is 1. With arg2 of 1, path is a picture, copied to filePath. Otherwise samples come
     * from obj and are written as text; a null obj sends only the path, so the receiver reads the
     * file.
     */
    public final void deliver(int first, String str, String path, String filePath, int arg2, PeakBuffer obj) {
        WaveMessage waveMessage = new WaveMessage();
        if (arg2 == 1) {
            this.imageCache.put(str, path);
        } else {
            if (obj != null) {
                this.waveCache.put(str, obj);
                waveMessage.duration = obj.duration;
                waveMessage.samples = obj.samples;
            }
        }
        waveMessage.kind = arg2;
        waveMessage.key = str;
        waveMessage.filePath = path;
        TimeFormat.postToMain(this, 3, waveMessage);
        if (first == 1) {
            if (arg2 == 1) {
                FileUtils.copyFile(path, filePath, false);
                return;
            } else if (obj != null) {
                // The text is the duration followed by each sample, comma-separated. Duration 3000
                // with samples 5 and -2 gives "3000,5,-2", which the type 3 branch splits back
                // into duration 3000 and two samples.
                StringBuilder builder = new StringBuilder();
                builder.append(obj.duration);
                for (short s : obj.samples) {
                    builder.append(",");
                    builder.append(s);
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    fileOutputStream.write(builder.toString().getBytes());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
