package messages;

/**
 * Posted when the castle screen's view was created.
 */
public class ViewCreatedEvent {
}
