package app.message;

/**
 * What a push message shows: the notification texts and style, its tap target, and the daily
 * window it may be shown in (startPoint and duration in milliseconds since local midnight; zero or
 * less means any time). pictureType 2 with a pictureUrl asks for a big picture.
 */
public final class MessageContent {
    public String title;
    public String text;
    public String bigText;

    /** 1 opens the app; otherwise action and link make the tap's Intent. */
    public int clickAction;
    public String action;
    public String link;

    public String group;
    /** 0 plain, 1 big text, 2 big picture. */
    public int style;
    /** 1 (min) .. 5 (max); other values keep the default. */
    public int priority;
    public long[] vibrate;
    public int number;
    public boolean sound;

    public int pictureType;
    public String pictureUrl;

    public int startPoint;
    public int duration;
}
