package common;

/**
 * A lock object of the task repository (its kind names its use); code that changes the
 * repository's queues together synchronizes on it.
 */
public final class MutexGate {
    public final int kind;

    public MutexGate(int kind) {
        this.kind = kind;
    }
}
