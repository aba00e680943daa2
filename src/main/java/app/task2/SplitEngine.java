package app.task2;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.dorvirix.spleeter.audio.WavFileException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.download2.FileUtils;
import app.listeners.BillingClientWrapper;
import app.log.LogSink;
import app.media2.AppInfo;
import app.media3.MediaConverter;
import app.spectrum.SpectrumFrame;
import app.wav.WavSplitter;
import audio.util.AppSdkCore;

/**
 * The local split engine behind one SplitSession run. It separates a 44.1 kHz stereo WAV into the
 * stems of a stem type through the on-device separator (LogSink), chunk by chunk as the preview
 * player does, and mixes chosen stems with their volumes through the session's MediaConverter
 * (ffmpeg). Progress runs over weighted stages and is published as a percentage.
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
        String[] stems = new String[types.length];
        for (int i = 0; i < types.length; i++) stems[i] = stemName(types[i]) + stemType + "_" + name;
        Context context = AppInfo.INSTANCE.getContext();
        BillingClientWrapper config = new BillingClientWrapper();
        config.modelName = AppSdkCore.getStemKey(stemType);
        config.channelGroups = AppSdkCore.getStemLayout(stemType);
        WavSplitter wav = new WavSplitter();
        LogSink separator = new LogSink();
        boolean ok = false;
        try
        {
            wav.openWav(new File(wavPath));
            wav.chunkFrames = AppSdkCore.getBufferFrames(context);
            long frames = wav.wavFile.frameCount;
            separator.init(context, config);
            wav.allocateBuffer();
            separator.prepare(wav.chunkFrames + 8820, wav.wavFile.channels);
            SpectrumFrame chunk;
            while (!isCancelled() && (chunk = wav.readChunk()) != null)
            {
                separator.process(chunk);
                wav.writeSplits(separator.outputs, AppInfo.getMusicDirectory(), stems);
                onProgress((int) (wav.position * 100L / Math.max(1L, frames)));
            }
            ok = !isCancelled() && wav.outputFiles != null && !wav.outputFiles.contains(null);
        }
        catch (IOException | WavFileException e)
        {
            e.printStackTrace();
        }
        finally
        {
            separator.release();
            wav.close();
            wav.closeOutputStreams();
        }
        ArrayList<File> files = wav.outputFiles == null ? new ArrayList<>() : new ArrayList<File>(wav.outputFiles);
        if (!ok)
        {
            for (File f : files) if (f != null) FileUtils.delete(f.getAbsolutePath());
            return null;
        }
        return files;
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
}
