package app.push;

/**
 * Shared holder whose single TokenManager is created when this class is first loaded.
 */
public abstract class PushHolder {

    public static final TokenManager instance = new TokenManager();

    /** The same manager, as App sets it up. */
    public static final PushManager manager = instance;
}
