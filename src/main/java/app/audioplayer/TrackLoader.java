/*
 * Background thread that prepares and feeds an AudioPlayer. It opens the WAV file, derives buffer
 * sizes, and creates the track, queue, channel arrays, resampler and separator. It then loops
 * reading chunks, separating them and enqueuing the outputs until stopped is set, applying seeks
 * at the top of each pass and waiting in awaitData after end of input. Setup failures post an
 * error task and close the file; on a normal exit it releases the track and clears the queue, then
 * closes the file and releases the separator.
 */
package app.audioplayer;

import audio.util.AppSdkCore;

import app.listeners.BillingClientWrapper;

import app.ui.listener.ComponentHolder;

import app.audio.format.AudioFormatInfo;
import app.audio.format.AudioResampler;

import app.audio.encoder.WorkerThread;

import app.core2.AdNetworkTracker;

import app.log.LogSink;

import app.spectrum.SpectrumFrame;

import app.wav.WavFileInfo;
import app.wav.WavSplitter;

import android.content.Context;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.audio.AudioProcessor;

import com.dorvirix.spleeter.audio.WavFileException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;

public final class TrackLoader extends Thread {
    public final Context context;
    public final int[][] channelGroups;
    public final File file;
    public final String modelName;
    public final AudioPlayer player;

    public TrackLoader(AudioPlayer player, File file, Context context, int[][] channelGroups, String modelName) {
        this.player = player;
        this.file = file;
        this.context = context;
        this.channelGroups = channelGroups;
        this.modelName = modelName;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String modelName = this.modelName;
        Context context = this.context;
        int[][] channelGroups = this.channelGroups;
        AudioPlayer audioPlayer = this.player;
        try {
            audioPlayer.wavFile.openWav(this.file);
            audioPlayer.wavFile.chunkFrames = AppSdkCore.getBufferFrames(context);
            WavSplitter wavSplitter = audioPlayer.wavFile;
            WavFileInfo wavFileInfo = wavSplitter.wavFile;
            long rate = wavFileInfo.sampleRate;
            int sampleRate = audioPlayer.sampleRate = (int) rate;
            long mediaTimeMs = (wavFileInfo.frameCount * 1000L) / rate;
            float rateF = sampleRate;
            // bufferSec is the chunk length in seconds; each chunk is played in 2 * bufferSec
            // slices, and the queue holds about 15 seconds. At 44100 Hz with 88200 chunk frames,
            // bufferSec is 2, bufferCount 4, queueCapacity 7 and framesPerBuffer 22050.
            float bufferSec = wavSplitter.chunkFrames / rateF;
            // cap the read chunk at five seconds
            if (bufferSec > 5.0f) {
                // For example, 300000 frames at 44100 Hz is about 6.8 s, which becomes 220500
                // frames, giving 10 slices and a queue of 3.
                wavSplitter.chunkFrames = (int) (rateF * 5.0f);
                bufferSec = 5.0f;
            }
            Log.i("Player", "bufferSec:" + bufferSec);
            int bufferCount = audioPlayer.bufferCount = (int) (2.0f * bufferSec);
            int queueCapacity = (int) (15.0f / bufferSec);
            int framesPerBuffer = wavSplitter.chunkFrames / bufferCount;
            WavFileInfo wavInfo = wavSplitter.wavFile;
            // Slice size is frames per slice times blockAlign.
            audioPlayer.bufferSize = framesPerBuffer * wavInfo.blockAlign;
            try {
                audioPlayer.track = new ComponentHolder(audioPlayer.sampleRate, wavInfo.channels, audioPlayer.bufferSize);
            } catch (RuntimeException e) {
                // Track creation failed: an error task is posted and the file closed, and the
                // method returns before the final cleanup.
                e.printStackTrace();
                String message = "create audio track err: " + e.getMessage();
                audioPlayer.mainHandler.post(new PlayerTask(audioPlayer, 3, message));
                audioPlayer.wavFile.close();
                return;
            }
            audioPlayer.queue = new AdNetworkTracker(queueCapacity, 4);
            // Every channel group starts enabled at full volume.
            audioPlayer.channelVolumes = new float[channelGroups.length];
            audioPlayer.channelEnabled = new boolean[channelGroups.length];
            for (int i = 0; i < channelGroups.length; i++) {
                audioPlayer.channelVolumes[i] = 1.0f;
                audioPlayer.channelEnabled[i] = true;
            }
            AudioResampler audioResampler = new AudioResampler();
            audioPlayer.resampler = audioResampler;
            try {
                audioResampler.configure(new AudioFormatInfo(audioPlayer.sampleRate, audioPlayer.wavFile.wavFile.channels, 2));
                audioPlayer.resampler.flush();
            } catch (AudioProcessor.UnhandledAudioFormatException e) {
                e.printStackTrace();
                // Without a resampler, playChunk always writes the mix directly, whatever the
                // speed.
                audioPlayer.resampler = null;
            }
            // Started here; release interrupts it through waveformThread.
            WorkerThread workerThread = new WorkerThread(this, 2);
            audioPlayer.waveformThread = workerThread;
            workerThread.start();
            // The separator is configured through this shared instance: modelName is set only when
            // non-empty, and channelGroups always.
            BillingClientWrapper billingClientWrapper = BillingClientWrapper.getInstance();
            if (!TextUtils.isEmpty(modelName)) {
                billingClientWrapper.modelName = modelName;
            }
            billingClientWrapper.channelGroups = channelGroups;
            try {
                audioPlayer.separator.init(context, billingClientWrapper);
            } catch (IOException e) {
                // Separator setup failed: the player is marked stopped, the track released and the
                // file closed before returning.
                e.printStackTrace();
                String message = "init tf err: " + e.getMessage();
                audioPlayer.mainHandler.post(new PlayerTask(audioPlayer, 1, message));
                audioPlayer.stopped.set(true);
                ((AudioTrack) audioPlayer.track.delegate).release();
                audioPlayer.wavFile.close();
                return;
            }
            audioPlayer.wavFile.allocateBuffer();
            LogSink logSink = audioPlayer.separator;
            logSink.prepare(wavSplitter.chunkFrames + 8820, wavSplitter.wavFile.channels);
            // Flags are reset and pause is called so nothing plays until start; since the track
            // now exists, pause takes effect.
            audioPlayer.stopped.set(false);
            audioPlayer.paused.set(false);
            audioPlayer.endOfInput.set(false);
            audioPlayer.pause();
            while (!audioPlayer.stopped.get()) {
                // The pending seek is applied first, so the next chunk read starts at the new
                // position.
                AudioPlayer.applyPendingSeek(audioPlayer);
                SpectrumFrame frame;
                try {
                    frame = audioPlayer.wavFile.readChunk();
                } catch (IOException e) {
                    e.printStackTrace();
                    audioPlayer.stopped.set(true);
                    String message = "read waveform err: " + e.getMessage();
                    audioPlayer.mainHandler.post(new PlayerTask(audioPlayer, 2, message));
                    break;
                }
                // null marks the end of the data: playChunk may now end playback, and this thread
                // waits until start or seekTo wakes it.
                if (frame == null) {
                    audioPlayer.endOfInput.set(true);
                    AudioPlayer.awaitData(audioPlayer);
                    continue;
                }
                // a seek requested meanwhile discards this chunk
                if (audioPlayer.pendingSeek != -1L) {
                    continue;
                }
                audioPlayer.separator.process(frame);
                if (audioPlayer.pendingSeek != -1L) {
                    continue;
                }
                try {
                    // An interrupt here is only printed, and the loop goes on to recheck stopped.
                    audioPlayer.enqueueFrames(audioPlayer.separator.outputs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ((AudioTrack) audioPlayer.track.delegate).release();
            // After stopping, the queue is emptied and threads waiting on the cache monitor are
            // woken.
            AdNetworkTracker queue = audioPlayer.queue;
            synchronized (queue.effect) {
                ((ArrayDeque) queue.data).clear();
            }
            synchronized (queue.cache) {
                queue.cache.notifyAll();
            }
        } catch (IOException | WavFileException e) {
            // Open or read failures during setup post an error task; the file is closed and the
            // separator released below in either case.
            e.printStackTrace();
            String message = "prepare read err: " + e.getMessage();
            audioPlayer.mainHandler.post(new PlayerTask(audioPlayer, 0, message));
        }
        audioPlayer.wavFile.close();
        audioPlayer.separator.release();
    }
}
