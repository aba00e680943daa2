/*
 * Drives one recording session. setupAudioRecord builds the encoder and the AudioRecord under
 * lock, startRecordingThread hands both to a RecordingThread, and start and stop set the session
 * flags, post or remove the progress timer and notify the listener. Once started, the thread owns
 * the record; when it ends, it releases the record, clears the shared field under lock and reports
 * back through onEvent. Setup must run before start, because startRecordingThread throws when no
 * record is held. Errors go to handleError, which cleans up and, for non-zero codes, rebuilds
 * through prepareRecorder.
 */
package recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;

import app.audio.encoder.AudioEncoder;
import app.audio.encoder.MediaCodecEncoder;
import app.audio.encoder.Mp3Encoder;
import app.audio.encoder.WavEncoder;
import app.download2.FileUtils;
import app.download2.TaskEventListener;
import app.support.PollTask;

import java.io.File;
import java.io.IOException;

/**
 * Audio recorder that reads from an {@link AudioRecord} on a background thread and
 * passes the samples to the selected encoder.
 * <p>
 * Noise suppression, automatic gain control and echo cancellation are enabled when
 * the device offers them.
 */
public class AudioRecorder implements TaskEventListener {
    /**
     * Progress task that start posts on handler and that stop and handleError remove.
     */
    public final PollTask updateTimer = new PollTask(this, 3);
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * recorder.
     */
    public final Handler handler = new Handler();
    /**
     * Guards audioRecord between callers of this class and the recording thread.
     */
    public final Object lock = new Object();
    public File outputFile;
    public RecordingListener listener;
    public int sampleRate;
    public int audioSource;
    public int channelCount;
    public int bitRate;
    public int encoderType;
    /**
     * Sample count chosen by the encoder's start2; it sets the length of buffer and is passed as
     * the AudioRecord buffer size.
     */
    public int bufferSize;
    public short[] buffer;
    public AudioEncoder encoder;

    // Recording state
    public boolean isRecording;
    public boolean isPaused;

    // Timing
    public long startTime;
    public long pauseTime;
    public long pauseOffset;
    /**
     * Stays zero while a session runs; stop stores the final duration here, and getElapsedTime
     * returns it once it is non-zero.
     */
    public long elapsedMillis;

    // Audio objects
    public volatile AudioRecord audioRecord;
    public volatile RecordingThread recordingThread;
    public NoiseSuppressor noiseSuppressor;
    public AutomaticGainControl gainControl;
    public AcousticEchoCanceler echoCanceler;

    /**
     * Largest sample of the last block read, written by the recording thread.
     */
    public short maxAmplitude;

    public void setupAudioRecord(int source, int sampleRate, int bitRate, int channelCount,
                                 int encoderType) throws IOException {
        // An earlier thread is asked to stop and given up to 500 ms to finish; the current thread
        // is skipped because joining itself would never return.
        final RecordingThread thread = recordingThread;
        if (thread != null && thread != Thread.currentThread()) {
            thread.stopRequested = true;
            if (thread.isAlive()) {
                try {
                    thread.join(500);
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag that join cleared, so callers can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
            if (thread.isAlive()) {
                // the old thread did not finish in time, leave its AudioRecord to it
                synchronized (lock) {
                    audioRecord = null;
                }
            }
        }
        recordingThread = null;

        synchronized (lock) {
            // A record still held means setup already ran and no thread has released it, so
            // nothing is rebuilt, unless that record never initialized.
            if (audioRecord != null) {
                if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) return;
                audioRecord.release();
                audioRecord = null;
                releaseEffects(this);
            }

            // A channel count of 1 gives mono; any other count gives stereo.
            int channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            // Encoder type 2 also forces 16000 Hz mono, overwriting the fields before the encoder
            // starts. An unknown type throws IllegalArgumentException, which prepareRecorder
            // reports with code 0.
            switch (encoderType) {
                case 101 -> encoder = new WavEncoder();
                case 100 -> encoder = new Mp3Encoder();
                case 3 -> encoder = new MediaCodecEncoder(0);
                case 2 -> {
                    encoder = new MediaCodecEncoder(1);
                    sampleRate = 16000;
                    channelCount = 1;
                    channelConfig = AudioFormat.CHANNEL_IN_MONO;
                }
                default -> throw new IllegalArgumentException("unsupported encoder " + encoderType);
            }
            // The encoder decides the size, and that single count sizes both the sample array and
            // the AudioRecord.
            this.bufferSize = encoder.start2(outputFile, sampleRate, bitRate, channelCount);
            buffer = new short[bufferSize];
            final AudioRecord audioRecord = new AudioRecord(
                    source,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize
            );
            // Each effect attaches to this record's session id and is enabled only when the
            // platform reports it available and create returns non-null.
            final int sessionId = audioRecord.getAudioSessionId();
            // Enable hardware effects if available
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(sessionId);
                if (noiseSuppressor != null && !noiseSuppressor.getEnabled()) {
                    noiseSuppressor.setEnabled(true);
                }
            }
            if (AutomaticGainControl.isAvailable()) {
                gainControl = AutomaticGainControl.create(sessionId);
                if (gainControl != null && !gainControl.getEnabled()) {
                    gainControl.setEnabled(true);
                }
            }
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(sessionId);
                if (echoCanceler != null && !echoCanceler.getEnabled()) {
                    echoCanceler.setEnabled(true);
                }
            }
            // Requests position notifications every 120 frames; no listener for them is set here.
            audioRecord.setPositionNotificationPeriod(120);
            // The record is stored last, inside the lock, so startRecordingThread only sees a
            // record whose effects are already set up.
            this.audioRecord = audioRecord;
        }
    }

    public void startRecordingThread() {
        synchronized (lock) {
            // A missing or uninitialized record throws. A thread is created only if the record is
            // not already recording, so a second call during recording adds none.
            if (audioRecord == null) {
                throw new NullPointerException("AudioRecord s null");
            }
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                throw new IllegalStateException("AudioRecord`s state is STATE_UNINITIALIZED");
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recordingThread = new RecordingThread(this, audioRecord, buffer, bufferSize, encoder);
                recordingThread.start();
            }
        }
    }

    /**
     * Static so the recording thread can pass in its recorder. Each effect is released with errors
     * swallowed and its field set to null, so a repeated call does nothing.
     */
    public static void releaseEffects(AudioRecorder recorder) {
        if (recorder.noiseSuppressor != null) {
            try {
                recorder.noiseSuppressor.release();
            } catch (Exception e) {
            }
            recorder.noiseSuppressor = null;
        }
        if (recorder.gainControl != null) {
            try {
                recorder.gainControl.release();
            } catch (Exception e) {
            }
            recorder.gainControl = null;
        }
        if (recorder.echoCanceler != null) {
            try {
                recorder.echoCanceler.release();
            } catch (Exception e) {
            }
            recorder.echoCanceler = null;
        }
    }

    /**
     * Acts only while recording: it requests the thread to stop, resets both flags and deletes the
     * partial output file.
     */
    public void cancel() {
        try {
            if (isRecording) {
                stopRecordingThread();
                stopRecordingThread();
                isRecording = false;
                isPaused = false;
                if (outputFile != null && outputFile.exists()) {
                    FileUtils.delete(outputFile);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void start() {
        try {
            // Throws if setup did not run; the catch routes that to handleError with code 1, which
            // rebuilds the recorder.
            startRecordingThread();

            // Timing fields are reset before startTime is taken, so getElapsedTime measures from
            // this moment.
            elapsedMillis = 0;
            pauseTime = 0;
            pauseOffset = 0;
            startTime = System.currentTimeMillis();

            isRecording = true;
            isPaused = false;

            handler.post(updateTimer);

            if (listener != null) {
                listener.onStarted();
            }
        } catch (Exception e) {
            handleError(1, e.getMessage());
        }
    }

    public void stop() {
        try {
            // The flag is cleared and the timer removed before anything else, so no progress tick
            // runs after stop.
            isRecording = false;

            handler.removeCallbacks(updateTimer);

            // elapsedMillis is still zero here, so this computes the live duration and then keeps
            // it fixed.
            elapsedMillis = getElapsedTime();

            if (listener != null) {
                listener.onStopped();
            }

            // Stopping is only requested; the thread finishes on its own and reports completion
            // through onEvent.
            stopRecordingThread();
            stopRecordingThread();

            isPaused = false;
        } catch (Exception e) {
            handleError(2, e.getMessage());
        }
    }

    public void stopRecordingThread() {
        if (recordingThread != null && recordingThread != Thread.currentThread()) {
            recordingThread.stopRequested = true;
        }
    }

    /**
     * While running, the result is the wall time since start minus paused time; while paused it
     * holds at pauseTime. Example: startTime 1000, pauseOffset 300 and now 5000 give 3700 ms.
     */
    public long getElapsedTime() {
        if (elapsedMillis == 0L) {
            if (isPaused) {
                return (pauseTime - startTime) - pauseOffset;
            }
            return (System.currentTimeMillis() - startTime) - pauseOffset;
        }
        return elapsedMillis;
    }

    /**
     * Reports the error and deletes the output file. It then stops the timer and the thread and
     * rebuilds the recorder; a failure there comes back here with code 0 and is not rebuilt again.
     */
    public void handleError(int errorCode, String message) {
        if (listener != null) {
            listener.onError(errorCode, message);
        }
        if (outputFile != null && outputFile.exists()) {
            FileUtils.delete(outputFile);
        }
        handler.removeCallbacks(updateTimer);
        try {
            stopRecordingThread();
        } catch (Exception error) {
            error.printStackTrace();
        }
        isRecording = false;
        isPaused = false;
        if (errorCode != 0) this.prepareRecorder();
    }

    @Override
    public void onEvent(int what, Object obj, int arg1, int arg2) {
        // A non-zero event is the recording thread's write failure. Its record is released
        // already, so nothing is rebuilt (code 0): the next start builds one for its own file.
        if (what != 0) {
            handleError(0, ((Exception) obj).getMessage());
            return;
        }
        // Event 0 is the thread's normal completion; if stop already ran, the saved duration is
        // the value it fixed.
        if (listener != null) {
            final long duration = getElapsedTime();
            listener.onSaved(outputFile, duration, startTime);
        }
    }

    /**
     * Rebuilds the recorder with the stored source, rate, bit rate, channel count and encoder
     * type.
     */
    public void prepareRecorder() {
        try {
            setupAudioRecord(audioSource, sampleRate, bitRate, channelCount, encoderType);
        } catch (Exception e) {
            handleError(0, e.getMessage());
        }
    }
}
