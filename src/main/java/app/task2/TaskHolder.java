package app.task2;

/** Holds the shared SplitSession instance. */
public abstract class TaskHolder {
    /**
     * Created once at class initialization; every caller shares its outputs, engine and flags.
     */
    public static final SplitSession INSTANCE = new SplitSession();
    /** The same session under the other names the callers use. */
    public static final SplitSession instance = INSTANCE;
    public static final SplitSession session = INSTANCE;
}
