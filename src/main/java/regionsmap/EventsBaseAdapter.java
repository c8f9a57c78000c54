/*
 * An empty abstract base class that declares no state or behaviour.
 */
package regionsmap;

public abstract class EventsBaseAdapter {
}
