/*
 * Posted by PlaybackController to report progress on its handler's thread, dividing position and
 * window length by speed: at speed 2, 4000 and 10000 become 2000 and 5000.
 */
package playback;

public final class SeekTask implements Runnable {

    public final PlaybackController controller;

    public final long position;

    public SeekTask(PlaybackController player, long position) {
        controller = player;
        this.position = position;
    }

    @Override
    public final void run() {
        PlaybackController player = controller;
        if (player.listener != null)
            player.listener.onProgress((long) (position / player.speed),
                            (long) (player.windowLength / player.speed));
    }
}
