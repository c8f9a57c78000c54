package events;

/**
 * Posted (sticky) when the selected habitat changed, so habitat views reload.
 */
public class HabitatChangedEvent {
}
