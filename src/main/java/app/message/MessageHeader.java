/*
 * Holds a message type string and an untyped attributes map.
 */
package app.message;

import java.util.HashMap;

public final class MessageHeader {
    public String type;
    public HashMap attributes;

    public String getType() {
        return type;
    }
}
