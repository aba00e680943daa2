package net;

/** A running call that can be cancelled. */
public interface Cancellable {

    void cancel();
}
