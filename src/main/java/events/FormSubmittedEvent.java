package events;

/**
 * Posted after a new message or thread was sent.
 */
public class FormSubmittedEvent {
}
