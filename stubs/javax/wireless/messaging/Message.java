package javax.wireless.messaging;

/**
 * Stand-in for the WMA message type, which no registry serves.
 */
public interface Message {
}
