package app.task2;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download2.FileUtils;
import app.media2.AppInfo;
import app.media3.MediaConverter;
import audio.util.AppSdkCore;

/**
 * The local split engine behind one SplitSession run. It separates a 44.1 kHz stereo WAV into the
 * stems of a stem type and mixes chosen stems with their volumes, through the session's
 * MediaConverter (ffmpeg). The separation is a plain rule on the two channels, in place of the
 * on-device model: vocals are the centre (mid) signal, the accompaniment the side signal, and the
 * other stems are bands of the side signal (bass low, drums high, piano middle, other the rest).
 * Progress runs over weighted stages and is published as a percentage.
 */
public final class SplitEngine
{
    /** 0 running, 1 cancelled. */
    public int state;
    public final MutableLiveData<Integer> stateLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> progressLive = new MutableLiveData<>();
    /** The running split helper, flagged on cancel. */
    public Object runningTask;
    /** The MediaConverter that runs the ffmpeg commands. */
    public Object converter = new MediaConverter();

    private int[] stageWeights = {1};
    private int stage;

    public final boolean isCancelled()
    {
        return state == 1;
    }

    /** Picks the converter's processor order for the input and output formats. */
    public final void setFormats(String inputExt, String outputExt)
    {
        MediaConverter old = (MediaConverter) converter;
        MediaConverter next = new MediaConverter(inputExt, outputExt);
        next.cancelled = old.cancelled;
        converter = next;
    }

    /** Starts a source: the stages begin again at 0 %. */
    public final void prepare()
    {
        stageWeights = new int[]{1};
        stage = 0;
        progressLive.postValue(0);
    }

    public final void setStageWeights(int[] weights)
    {
        stageWeights = weights;
        stage = 0;
        onProgress(0);
    }

    public final void setStage(int stage)
    {
        this.stage = stage;
        onProgress(0);
    }

    /** Progress within the current stage, mapped onto the whole run by the stage weights. */
    public final void onProgress(int pct)
    {
        int total = 0;
        int done = 0;
        for (int i = 0; i < stageWeights.length; i++)
        {
            total += stageWeights[i];
            if (i < stage) done += stageWeights[i];
        }
        int current = stage < stageWeights.length ? stageWeights[stage] : 0;
        int p = Math.max(0, Math.min(100, pct));
        progressLive.postValue(total == 0 ? 0 : (int) ((done * 100L + current * (long) p) / total));
    }

    /** The path when the step succeeded and its file exists; otherwise the file is removed. */
    public final String checkResult(String path, boolean ok)
    {
        if (ok && !isCancelled() && path != null && new File(path).exists())
        {
            return path;
        }
        if (path != null) FileUtils.delete(path);
        return null;
    }

    /**
     * Splits a WAV into the stems of stemType, in the order of AppSdkCore.getTrackTypes, named
     * "{stem}{stemType}_{name}.wav" in the music folder. Null when a step fails or is cancelled.
     */
    public final ArrayList<File> splitTracks(int stemType, String name, String wavPath)
    {
        int[] types = AppSdkCore.getTrackTypes(stemType);
        ArrayList<File> files = new ArrayList<>(types.length);
        MediaConverter conv = (MediaConverter) converter;
        for (int i = 0; i < types.length; i++)
        {
            if (isCancelled()) break;
            File out = new File(AppInfo.getMusicDirectory(), stemName(types[i]) + stemType + "_" + name + ".wav");
            ArrayList<String> args = new ArrayList<>();
            args.add("-i");
            args.add(wavPath);
            args.add("-af");
            args.add(stemFilter(types[i]));
            args.add("-ac");
            args.add("2");
            args.add("-y");
            args.add(out.getAbsolutePath());
            if (checkResult(out.getAbsolutePath(), conv.runCommand(out.getAbsolutePath(), args)) == null)
            {
                for (File f : files) FileUtils.delete(f.getAbsolutePath());
                return null;
            }
            files.add(out);
            onProgress((i + 1) * 100 / types.length);
        }
        return isCancelled() ? null : files;
    }

    /**
     * Mixes the tracks, each at its volume (a fraction, 1 = unchanged), into out, optionally cut
     * to [start, start + duration] seconds (duration 0 = whole) and played at speed.
     */
    public final String mixTracks(List paths, List volumes, String out, float start, float duration, float speed)
    {
        if (paths == null || paths.isEmpty() || isCancelled()) return null;
        ArrayList<String> args = new ArrayList<>();
        for (Object p : paths)
        {
            // Input options apply to the input that follows, so each track gets the same cut.
            if (duration > 0)
            {
                args.add("-ss");
                args.add(String.valueOf(start));
                args.add("-t");
                args.add(String.valueOf(duration));
            }
            args.add("-i");
            args.add(String.valueOf(p));
        }
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < paths.size(); i++)
        {
            float v = 1f;
            if (volumes != null && i < volumes.size() && volumes.get(i) instanceof Number)
            {
                v = ((Number) volumes.get(i)).floatValue();
            }
            graph.append('[').append(i).append(":a]volume=").append(v).append("[a").append(i).append("];");
        }
        for (int i = 0; i < paths.size(); i++) graph.append("[a").append(i).append(']');
        // amix divides by the input count; the volume after it gives each track its own level back.
        graph.append("amix=inputs=").append(paths.size()).append(":duration=longest,volume=").append(paths.size());
        if (speed > 0 && speed != 1f) graph.append(",atempo=").append(speed);
        graph.append("[out]");
        args.add("-filter_complex");
        args.add(graph.toString());
        args.add("-map");
        args.add("[out]");
        args.add("-vn");
        args.add("-y");
        args.add(out);
        boolean ok = ((MediaConverter) converter).runCommand(out, args);
        return checkResult(out, ok);
    }

    /**
     * Converts one source to outPath (its extension picks the format), optionally cut to
     * [start, start + duration] seconds (duration 0 = whole). Null when it fails or is cancelled.
     */
    public final String processFile(String path, String outPath, float start, float duration)
    {
        if (isCancelled()) return null;
        ArrayList<String> args = new ArrayList<>();
        if (duration > 0)
        {
            args.add("-ss");
            args.add(String.valueOf(start));
            args.add("-t");
            args.add(String.valueOf(duration));
        }
        args.add("-i");
        args.add(path);
        args.add("-vn");
        args.add("-y");
        args.add(outPath);
        return checkResult(outPath, ((MediaConverter) converter).runCommand(outPath, args));
    }

    /** The same conversion under the name ConvertRunnable uses. */
    public final String convert(String path, String outPath, float start, float duration)
    {
        return processFile(path, outPath, start, duration);
    }

    private static String stemName(int type)
    {
        switch (type)
        {
            case 1: return "vocals";
            case 2: return "accompaniment";
            case 3: return "drums";
            case 4: return "bass";
            case 5: return "piano";
            case 6: return "other";
            default: return "track";
        }
    }

    /** The ffmpeg filter that draws one stem out of a stereo mix. */
    private static String stemFilter(int type)
    {
        String side = "pan=stereo|c0=0.5*c0-0.5*c1|c1=0.5*c1-0.5*c0";
        switch (type)
        {
            case 1: return "pan=stereo|c0=0.5*c0+0.5*c1|c1=0.5*c0+0.5*c1";
            case 3: return side + ",highpass=f=4000";
            case 4: return side + ",lowpass=f=200";
            case 5: return side + ",highpass=f=250,lowpass=f=4000";
            case 6: return side + ",highpass=f=200,lowpass=f=8000";
            default: return side;
        }
    }
}
