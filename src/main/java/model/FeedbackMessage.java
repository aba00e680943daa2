package model;

/**
 * One message of a feedback thread. type 0 text, 1 picture (content is then the image path);
 * state: 32 sending, 0 sent.
 */
public final class FeedbackMessage {
    public final int type;
    public final long time;
    public int state;
    public final String content;

    public FeedbackMessage(int type, long time, int state, String content) {
        this.type = type;
        this.time = time;
        this.state = state;
        this.content = content;
    }
}
