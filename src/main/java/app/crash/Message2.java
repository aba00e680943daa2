package app.crash;

import android.os.Handler;

/**
 * A handler-backed dispatcher: LambdaAction kind 3 removes a pending timeout task from its
 * handler when the wait it guarded is over.
 */
public class Message2 {

    public Handler handler;
}
