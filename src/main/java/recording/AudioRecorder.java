/*
 * Drives audio recording through a RecordingEngine and relays its callbacks to registered
 * listeners. toggleRecording either starts a new recording from settings kept in shared
 * preferences, or pauses or resumes the current one. The engine calls back into this object, which
 * forwards each event to every entry in listeners and, on progress, stores the maximum amplitude.
 * buildWaveform, called while recording, condenses those stored amplitudes into a 300-point peak
 * array, clears the buffers and stops the engine. loadParams and saveParams keep the four recorder
 * settings as one comma-separated preference string.
 */
package recording;

import app.core.BillingSetupHolder;
import app.core.TaskHelper;

import app.ads2.HashCombiner;

import app.media2.AppInfo;

import audio.util.AppSdkCore;
import audio.util.AppUtils;

import recorder.RecordingEngine;
import recorder.RecordingListener;
import recorder.RecordingThread;

import app.wave.PeakBuffer;

import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public final class AudioRecorder implements RecordingListener {

    /**
     * Its isRecording and isPaused flags decide which of the three branches toggleRecording takes.
     */
    public final RecordingEngine engine = new RecordingEngine();
    /**
     * samples gets one maximum amplitude per onProgress call and amplitudes is copied into the
     * waveform; both lists are created in the constructor and cleared on each start and in
     * buildWaveform.
     */
    public final BillingSetupHolder sampleBuffer = new BillingSetupHolder(6, false);
    /**
     * Created lazily by buildWaveform and reset on later calls, so it holds the summary of the
     * most recent recording.
     */
    public DiskCache waveform;
    public TaskHelper encoder;
    /**
     * Untyped list; each entry is cast to RecordingListener when an event is relayed, in insertion
     * order.
     */
    public final ArrayList listeners = new ArrayList();

    public AudioRecorder() {
        sampleBuffer.amplitudes = new ArrayList();
        sampleBuffer.samples = new ArrayList();
    }

    /**
     * Returns sampleRate, bitRate (scaled by 1024 in toggleRecording), channelCount and format
     * index, in that order. The stored string is used only when it splits into exactly four parts,
     * e.g. "48000,192,1,0"; otherwise, or with no preferences, the defaults below apply. A
     * non-numeric part makes Integer.parseInt throw NumberFormatException out of this method.
     */
    public static int[] loadParams() {
        int i;
        int[] params = new int[4];
        SharedPreferences prefs = AppUtils.getPrefs();
        String prefString = "";
        if (prefs != null) {
            prefString = prefs.getString("recorder_params", "");
        }
        if (prefString.length() > 0) {
            String[] split = prefString.split(",");
            if (split.length == 4) {
                i = 0;
                while (i < split.length) {
                    params[i] = Integer.parseInt(split[i]);
                    i++;
                }
                return params;
            }
        }
        //Sample rate
        params[0] = 44100;
        //Bit rate
        params[1] = 256;
        //Channel count
        params[2] = 2;
        //Format
        params[3] = 3;
        return params;
    }

    /**
     * Writes the preference that loadParams reads back in the order sampleRate, bitRate,
     * channelCount, format. It does nothing when no preferences are available.
     */
    public static void saveParams(int sampleRate, int bitRate, int channelCount, int format) {
        String params = HashCombiner.appendToString(format, ",", new StringBuilder().append(sampleRate).append(",").append(bitRate).append(",").append(channelCount));
        SharedPreferences prefs = AppUtils.getPrefs();
        if (prefs != null) {
            prefs.edit().putString("recorder_params", params).apply();
        }
    }

    @Override // recorder.RecordingListener
    public final void onPaused() {
        for (int i = 0; i < listeners.size(); i++) {
            ((RecordingListener) listeners.get(i)).onPaused();
        }
    }

    public final boolean isRecording() {
        // False while paused, even though the recording session is still open.
        return engine.isRecording && !engine.isPaused;
    }

    @Override // recorder.RecordingListener
    public final void onStarted() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((RecordingListener) listeners.get(i)).onStarted();
        }
    }

    /**
     * Runs only while the engine is recording; otherwise nothing changes and the buffered samples
     * are kept.
     */
    public final void buildWaveform() {
        if (engine.isRecording) {
            DiskCache waveForm = this.waveform;
            if (waveForm == null) {
                DiskCache created = new DiskCache();
                created.amplitudes = new ArrayList();
                created.peakBuffer = new PeakBuffer();
                created.sampleCount = 0;
                this.waveform = created;
            } else {
                waveForm.sampleCount = 0;
                ((ArrayList) waveForm.amplitudes).clear();
                PeakBuffer peakBuffer = (PeakBuffer) waveForm.peakBuffer;
                peakBuffer.samples = null;
                peakBuffer.peak = 0;
            }
            DiskCache waveForm2 = this.waveform;
            BillingSetupHolder buffer = this.sampleBuffer;
            // sampleCount equals the number of onProgress calls since the last start.
            waveForm2.sampleCount = ((ArrayList) buffer.samples).size();
            ((ArrayList) waveForm2.amplitudes).addAll((ArrayList) buffer.amplitudes);
            short[] sArr = new short[300];
            PeakBuffer peakBuffer2 = (PeakBuffer) waveForm2.peakBuffer;
            peakBuffer2.samples = sArr;
            long sampleCount = waveForm2.sampleCount;
            // With fewer than 300 samples step is 0, so the loop is skipped, every slot keeps its
            // default 0 and peak stays 0.
            long step = sampleCount / 300;
            if (step != 0) {
                // Takes 75 evenly spaced samples from each quarter of the recording
                int quarterLength = (int) (sampleCount / 4);
                int slot = 0;
                for (int quarter = 0; quarter < 4; quarter++) {
                    int index = quarter * quarterLength;
                    // Each quarter reads 75 samples, spaced one step apart. With 1200 samples the
                    // step is 4 and the quarter is 300, so the reads are 0,4,…,296, then 300…596,
                    // and so on. Since 75*step ≤ sampleCount/4, reads stay within the list and fill all 300
                    // slots.
                    int end = (((int) step) * 75) + index;
                    while (index < end) {
                        short shortValue = (Short) ((ArrayList) buffer.samples).get(index);
                        short[] sArr2 = peakBuffer2.samples;
                        int nextSlot = slot + 1;
                        sArr2[slot] = shortValue;
                        // peak was reset to 0 above, so only positive amplitudes raise it.
                        if (shortValue > peakBuffer2.peak) {
                            peakBuffer2.peak = shortValue;
                        }
                        index += (int) step;
                        slot = nextSlot;
                    }
                }
            }
            ((ArrayList) buffer.amplitudes).clear();
            ((ArrayList) buffer.samples).clear();
            // After the clears above, this recording's samples remain only in the 300-point
            // summary.
            engine.stop();
        }
    }

    /**
     * Recording and paused resumes, recording and running pauses, and not recording starts a new
     * file. Failures while pausing or resuming are passed to handleError with type 2 rather than
     * thrown.
     */
    public final void toggleRecording() {
        RecordingEngine recordingEngine = this.engine;
        if (recordingEngine.isRecording) {
            if (recordingEngine.isPaused) {
                try {
                    RecordingThread recordingThread = recordingEngine.recordingThread;
                    if (recordingThread != null) {
                        recordingThread.audioRecord.startRecording();
                        recordingThread.paused = false;
                    }
                    recordingEngine.isPaused = false;
                    recordingEngine.handler.post(recordingEngine.updateTimer);
                    // pauseOffset adds up the time spent paused. Paused at 10,000 ms and resumed
                    // at 13,000 ms adds 3,000. A pauseTime of 0 means no pause was recorded, so
                    // nothing is added.
                    long j = recordingEngine.pauseTime;
                    if (j != 0) {
                        long j2 = recordingEngine.pauseOffset;
                        long currentTimeMillis = System.currentTimeMillis();
                        long j3 = recordingEngine.pauseTime;
                        recordingEngine.pauseOffset = j2 + (currentTimeMillis - j3);
                        recordingEngine.pauseTime = 0L;
                    }
                    RecordingListener recordingListener = recordingEngine.listener;
                    if (recordingListener != null) {
                        recordingListener.onStarted();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    recordingEngine.handleError(2, e.getMessage());
                    return;
                }
            }
            try {
                RecordingThread recordingThread2 = recordingEngine.recordingThread;
                if (recordingThread2 != null) {
                    recordingThread2.paused = true;
                    recordingThread2.audioRecord.stop();
                }
                recordingEngine.isPaused = true;
                recordingEngine.handler.removeCallbacks(recordingEngine.updateTimer);
                // Read by the resume branch to add the paused interval to pauseOffset.
                recordingEngine.pauseTime = System.currentTimeMillis();
                RecordingListener recordingListener2 = recordingEngine.listener;
                if (recordingListener2 != null) {
                    recordingListener2.onPaused();
                }
            } catch (Exception e2) {
                recordingEngine.handleError(2, e2.getMessage());
                return;
            }
        } else {
            // Encoder type for each output format index
            int[] encoderTypes = {3, 3, 100, 101};
            int[] paramsLoad = AudioRecorder.loadParams();
            int storedRate = paramsLoad[0];
            // When AppSdkCore.supportsHighSampleRates() returns false, 96000 and 128000 Hz are
            // replaced by 44100. The replacement is also saved, so later starts read 44100
            // directly.
            if ((storedRate == 128000 || storedRate == 96000) && !AppSdkCore.supportsHighSampleRates()) {
                int storedBitRate = paramsLoad[1];
                int storedChannels = paramsLoad[2];
                paramsLoad[0] = 44100;
                AudioRecorder.saveParams(44100, storedBitRate, storedChannels, paramsLoad[3]);
            }
            // Above 48000 Hz the format is forced to index 3. The index must be 0–3 because it
            // also selects from encoderTypes.
            int format = paramsLoad[0] > 48000 ? 3 : paramsLoad[3];
            // Index 0 maps to aac, 1 to m4a, 2 to mp3 and 3 to wav. With the defaults (44100 Hz,
            // format 3) the file is recording_ plus a yyyyMMdd-HHmmss timestamp plus .wav in the
            // temp directory.
            String name = format == 0 ? "aac" : format == 1 ? "m4a" : format == 2 ? "mp3" : format == 3 ? "wav" : "";
            File file = new File(AppInfo.INSTANCE.getTempDirectory(), "recording_" + DateFormat.format("yyyyMMdd-HHmmss", new Date()) + "." + name);
            int sampleRate = paramsLoad[0];
            // The stored value is scaled by 1024, so the default 256 becomes 262144.
            int bitRate = paramsLoad[1] * 1024;
            int channels = paramsLoad[2];
            int encoderType = encoderTypes[format];
            recordingEngine.audioSource = 0;
            recordingEngine.sampleRate = sampleRate;
            recordingEngine.bitRate = bitRate;
            recordingEngine.channelCount = channels;
            recordingEngine.encoderType = encoderType;
            recordingEngine.outputFile = file;
            recordingEngine.prepareRecorder();
            // Registers this object so engine callbacks reach the relay methods below.
            this.engine.listener = this;
            this.engine.start();
            // Each new recording starts with empty sample lists, so buildWaveform summarizes only
            // this session.
            BillingSetupHolder buffer = this.sampleBuffer;
            ((ArrayList) buffer.amplitudes).clear();
            ((ArrayList) buffer.samples).clear();
        }
    }

    /**
     * Forwards to every listener first, then appends maxAmplitude to sampleBuffer.samples, which
     * buildWaveform later condenses into the 300-point peak array.
     */
    @Override // recorder.RecordingListener
    public final void onProgress(short maxAmplitude, long duration, long fileSize) {
        for (int i = 0; i < listeners.size(); i++) {
            ((RecordingListener) listeners.get(i)).onProgress(maxAmplitude, duration, fileSize);
        }
        ((ArrayList) this.sampleBuffer.samples).add(Short.valueOf(maxAmplitude));
    }

    /**
     * Only relays the file, duration and size reported by the engine; nothing is stored here.
     */
    @Override // recorder.RecordingListener
    public final void onSaved(File file, long totalTimeMillis, long fileSize) {
        for (int i = 0; i < listeners.size(); i++) {
            ((RecordingListener) listeners.get(i)).onSaved(file, totalTimeMillis, fileSize);
        }
    }

    @Override // recorder.RecordingListener
    public final void onStopped() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((RecordingListener) listeners.get(i)).onStopped();
        }
    }

    @Override // recorder.RecordingListener
    public final void onError(int type, String message) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((RecordingListener) listeners.get(i)).onError(type, message);
        }
    }
}
