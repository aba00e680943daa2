package app.common;

/** Receives a failure from a background step so the screen can report it. */
public interface ErrorReporter
{
    void handleError(Throwable throwable);
}
