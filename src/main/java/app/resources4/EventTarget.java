package app.resources4;

import java.util.ArrayList;
import java.util.List;

/**
 * What a trackable event's progress and rewards are measured against: the resource kinds (a
 * habitat's stores or event data, filters on costs) added to it. HABITAT and GOLD_SHOP name where
 * an event is shown; DEFAULT is the target of an event list item until its presenter sets one.
 */
public class EventTarget {

    public static final EventTarget DEFAULT = new EventTarget();
    public static final EventTarget HABITAT = new EventTarget();
    public static final EventTarget GOLD_SHOP = new EventTarget();

    private final List<ResourceKind> kinds = new ArrayList<>();

    public void add(ResourceKind kind) {
        kinds.add(kind);
    }

    /** The kinds added so far, in order; the live list. */
    public List<ResourceKind> getKinds() {
        return kinds;
    }

    public void clear() {
        kinds.clear();
    }

    /**
     * Makes the given kind the only one the target is measured against.
     */
    public void setContext(ResourceKind context) {
        kinds.clear();
        kinds.add(context);
    }
}
