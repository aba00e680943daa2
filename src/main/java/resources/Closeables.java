package resources;

public final class Closeables {

    private Closeables() {
    }

    /**
     * Closes the resource. When cause is set (the block failed), a failure to close is added to
     * it as suppressed instead of replacing it.
     */
    public static void closeWithCause(AutoCloseable resource, Throwable cause) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            if (cause != null) {
                cause.addSuppressed(closeFailure);
            } else if (closeFailure instanceof RuntimeException) {
                throw (RuntimeException) closeFailure;
            } else {
                throw new RuntimeException(closeFailure);
            }
        }
    }
}
