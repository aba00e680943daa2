package app.audio2;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Wrapper quản lý đầu ra âm thanh trong trình phát, mặc định CONTENT_TYPE_MUSIC để phát qua loa.
 */
public final class AudioOutput {
    /**
     * Cờ đánh dấu track không còn được coi là đang phát
     */
    public volatile boolean stalled;
    /**
     * Đối tượng AudioTrack gốc được bọc lại
     */
    public final AudioTrack track;

    /**
     * vì đây chỉ là sự bọc lại AudioTrack nên khởi tạo trong constructor luôn
     *
     * @param bufferSize kích thước buffer âm thanh chuyển vào chip âm
     */
    public AudioOutput(int bufferSize) {
        // định dạng PCM 16-bit stereo 44.1kHz
        AudioFormat fm = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                .setSampleRate(44100)
                .build();
        // chuyển âm thanh vào loa trong mode đa phương tiện
        AudioAttributes prop = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // khởi tạo AudioTrack
        AudioTrack.Builder t = new AudioTrack.Builder()
                .setAudioAttributes(prop)
                .setAudioFormat(fm)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(bufferSize);
        // This is only a request; the system may give a normal-latency track.
        t.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
        // The format is fixed at 44100 Hz 16-bit stereo, so one frame is 4 bytes. build throws if
        // the track cannot be created.
        track = t.build();
    }

    /**
     * không dùng từ khóa synchronized (biến volatile)
     *
     * @return biến tổng hợp xem đang play hay không
     */
    public final boolean isPlaying() {
        // Reads without locking. Once stalled is set, this returns false even while the track
        // still plays.
        return !this.stalled &&
               this.track.getState() == AudioTrack.STATE_INITIALIZED &&
               this.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }
}
