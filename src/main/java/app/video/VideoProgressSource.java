package app.video;

/**
 * Reports a video's current time and its duration as ints.
 */
public interface VideoProgressSource {
    int getCurrentTime();

    int getDuration();
}
