/*
 * Background capture loop: it starts the AudioRecord, reads blocks of samples into the shared
 * buffer, feeds them to the encoder and the listener, and stores each block's peak on the
 * recorder. It stops when stopRequested is set or a write fails. It then stops and releases the
 * record and the effects, and clears the recorder's field under its lock. Finally it finishes the
 * encoder and posts event 0 on success, or 3 with the error.
 */
package recorder;

import android.media.AudioRecord;

import app.audio.encoder.AudioEncoder;

import util.TimeFormat;

import java.io.IOException;

public final class RecordingThread extends Thread {
    public final AudioRecorder recorder;
    public final AudioRecord audioRecord;
    public volatile boolean stopRequested = false;
    public final short[] buffer;
    public final int bufferSize;
    public final AudioEncoder encoder;
    public volatile boolean paused = false;

    public RecordingThread(AudioRecorder recorder, AudioRecord audioRecord,
                           short[] buffer, int bufferSize, AudioEncoder encoder) {
        this.recorder = recorder;
        this.audioRecord = audioRecord;
        this.buffer = buffer;
        this.bufferSize = bufferSize;
        this.encoder = encoder;
    }

    @Override
    public final void run() {
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AudioRecorder.releaseEffects(recorder);
            try {
                audioRecord.release();
            } catch (Exception error) {
            }
            try {
                encoder.finish();
            } catch (Exception error) {
            }
            synchronized (recorder.lock) {
                // The field is cleared only if it still holds this record, so a newer record set
                // up in the meantime is kept.
                if (recorder.audioRecord == audioRecord) {
                    recorder.audioRecord = null;
                }
            }
            return;
        }
        IOException writeError = null;
        while (!stopRequested) {
            if (paused) {
                continue;
            }
            int numRead = audioRecord.read(buffer, 0, bufferSize);
            // Zero or negative return values, which are error codes, are skipped without writing.
            if (numRead > 0) {
                try {
                    encoder.writeSamples(buffer, numRead);
                } catch (IOException e) {
                    // A write failure ends the loop; the cleanup below still runs, and the
                    // failure is posted in place of the completion.
                    writeError = e;
                    break;
                }
                RecordingListener listener = recorder.listener;
                if (listener != null) {
                    listener.onAudioData(buffer, numRead);
                }
                short maxAmplitude = 0;
                for (int i = 0; i < numRead; i++) {
                    if (buffer[i] > maxAmplitude) {
                        maxAmplitude = buffer[i];
                    }
                }
                recorder.maxAmplitude = maxAmplitude;
                System.out.println("SAudioRecorder mCurrentAmplitude=" + recorder.maxAmplitude);
            }
        }

        try {
            audioRecord.stop();
        } catch (Exception error) {
        }
        AudioRecorder.releaseEffects(recorder);
        try {
            audioRecord.release();
        } catch (Exception error) {
        }
        // Same check as on the failure path: clear the field only if it still holds this record.
        synchronized (recorder.lock) {
            if (recorder.audioRecord == audioRecord) {
                recorder.audioRecord = null;
            }
        }
        encoder.finish();
        // Posted last, after the encoder has finished, so onEvent sees a finished file; writeError
        // is null on success.
        TimeFormat.postEvent(recorder, writeError == null ? 0 : 3, writeError);
    }
}
