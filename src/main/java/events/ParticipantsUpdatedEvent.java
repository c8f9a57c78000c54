package events;

/**
 * Posted when the participants of a discussion were changed, so the participant list reloads.
 */
public class ParticipantsUpdatedEvent {
}
