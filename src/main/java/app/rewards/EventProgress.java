package app.rewards;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.resources4.EventTarget;

/**
 * The rewards of one or more events, in order. Measured against a target, it tells whether the
 * target's stores are full for them (some reward would be lost in part on claiming).
 */
public class EventProgress extends ArrayList<RewardContainerItem> {

    public EventProgress() {
        super();
    }

    public EventProgress(int capacity) {
        super(capacity);
    }

    public void addItem(RewardContainerItem item) {
        super.add(item);
    }

    /** Adds all the rewards of another progress. */
    public void add(EventProgress other) {
        addAll(other);
    }

    /** A new progress in which rewards of the same identifier are summed into one, first-seen order. */
    public EventProgress merged() {
        Map<String, RewardContainerItem> byIdentifier = new LinkedHashMap<>();
        for (RewardContainerItem item : this) {
            RewardContainerItem seen = byIdentifier.get(item.getIdentifier());
            byIdentifier.put(item.getIdentifier(), seen == null ? item : seen.withAmount(seen.getAmount() + item.getAmount()));
        }
        EventProgress result = new EventProgress(byIdentifier.size());
        result.addAll(byIdentifier.values());
        return result;
    }

    /** Measures every reward against the target's resource kinds. */
    public void setTarget(EventTarget target) {
        for (RewardContainerItem item : this) {
            item.setTarget(target);
        }
    }

    public void applyTo(EventTarget target) {
        setTarget(target);
    }

    public void applyFilters(EventTarget filters) {
        setTarget(filters);
    }

    /** True when the target's store for at least one reward is too full to take all of it. */
    public boolean isCompleted() {
        for (RewardContainerItem item : this) {
            if (item.getHighlighted()) {
                return true;
            }
        }
        return false;
    }

    /** True when claiming loses part of a reward, so the claim is confirmed first. */
    public boolean isClaimable() {
        return isCompleted();
    }

    /** The room the rewards take when shown in a row: one unit per reward. */
    public float getScale() {
        return size();
    }
}
