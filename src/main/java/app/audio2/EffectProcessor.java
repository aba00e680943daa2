package app.audio2;

import app.dialogs.ActionHandler;

import app.ui.listener.KaraokeResultHandler;

import pcm.AudioFileReader;

import android.os.Looper;

import com.welnedor.soundfx.SoundFX;

import java.util.ArrayList;

/**
 * Áp dụng hiệu ứng SoundFX lên dữ liệu PCM 16-bit
 * */
public final class EffectProcessor {
    // tham chiếu od libSoundFx
    public SoundFX soundFx;
    // số byte mỗi mẫu
    public final int frameSize;
    /**
     * 88200 bytes, half a second of 44100 Hz 16-bit stereo.
     */
    public final byte[] chunk;
    // đầu vào float của SoundFX
    public float[] inFloat = new float[0];
    public int[] sizes = new int[0];
    public ArrayList listeners;
    public boolean looping;
    public long position;
    public KaraokeResultHandler listener;
    public final int[] samples;
    // trạng thái left + right stereo
    public final int channels;
    public final int bytesPerSecond;
    // nửa giây âm thanh
    public final int chunkBytes;
    public final ActionHandler trigger;
    public final int sampleRate;
    // đầu ra float của SoundFX
    public float[] outFloat = new float[0];
    public int[] offsets = new int[0];
    // cờ hiệu ứng đã bật
    public boolean effectEnabled;
    public byte[][] channelBuffers;
    public int sampleCount;

    public int[] indexes = new int[0];

    /**
     * Khởi tạo đối tượng xử lý
     */
    public EffectProcessor() {
        this.sampleRate = 44100;
        this.channels = 2;
        this.frameSize = 2;
        // 44100 * 2 * 2 = 176400 bytes per second.
        this.bytesPerSecond = sampleRate * channels * frameSize;
        this.chunkBytes = bytesPerSecond / 2;
        this.chunk = new byte[chunkBytes];
        this.samples = new int[sampleRate];
        this.trigger = new ActionHandler(this, Looper.getMainLooper(), 1);
    }

    /**
     * Áp dụng hiệu ứng lên chunkTmp âm thanh
     *
     * @param chunkApplyCount Số byte âm thanh cần xử lý
     * @param chunkTmp        Mảng dữ liệu âm thanh đầu vào
     */
    public final void applyEffect(int chunkApplyCount, byte[] chunkTmp) {
        // Bỏ qua nếu hiệu ứng chưa bật
        if (!effectEnabled || soundFx == null || chunkApplyCount <= 0) return;
        if (frameSize != 2) return; // Chỉ hỗ trợ 16-bit hiện tại
        // Example: 1003 bytes give 501 samples, which round down to 500.
        int frameCount = (chunkApplyCount / 2) & ~1; // số mẫu 16-bit, làm tròn xuống số chẵn
        if (frameCount == 0) {
            return;
        }

        // Both arrays grow together and never shrink, so they may be longer than frameCount.
        if (inFloat.length < frameCount) {
            inFloat = new float[frameCount];
            outFloat = new float[frameCount];
        }

        AudioFileReader.bytesToFloats(frameCount * 2, chunkTmp, inFloat);

        // Only frameCount samples are passed, so leftover values past that in inFloat are ignored.
        int processedSamples = soundFx.process(inFloat, outFloat, 0, frameCount);
        if (processedSamples <= 0) return;
        // Capped at frameCount, so writing back never goes past the bytes that were read.
        AudioFileReader.floatsToBytes(processedSamples > frameCount ? frameCount : processedSamples, chunkTmp, outFloat);
    }

}
