/*
 * Groups a message's header, body and info as plain public fields.
 */
package app.message;

public final class MessageEnvelope {
    public MessageHeader  header;
    public MessageContent body;
    public MessageInfo    info;
}
