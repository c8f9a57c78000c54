package messages;

import message.MessageHost;

/**
 * Makes the message host (popup) that a screen shows; the screen shows, dismisses and releases it.
 */
public interface MessageHostFactory {

  MessageHost create();
}
