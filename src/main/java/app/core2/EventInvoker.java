/*
 * Delivers one built EventData to one listener object.
 */
package app.core2;

import app.common.EventData;

public interface EventInvoker {
    void invoke(Object listener, EventData event);
}
