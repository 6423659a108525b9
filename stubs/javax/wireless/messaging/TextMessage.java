package javax.wireless.messaging;

/**
 * Stand-in for the WMA text message, which no registry serves.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
