package app.task2;

/** Holds the shared SplitSession instance. */
public abstract class TaskHolder {
    /**
     * Created once at class initialization; every caller shares its outputs, engine and flags.
     */
    public static final SplitSession INSTANCE = new SplitSession();
}
