/*
 * Exposes one shared, untyped Stack through a process-wide singleton instance.
 */
package app.media2;

import java.util.Stack;

public final class PendingTaskStack {
    public static final PendingTaskStack INSTANCE = new PendingTaskStack();
    public final Stack stack = new Stack();
}
