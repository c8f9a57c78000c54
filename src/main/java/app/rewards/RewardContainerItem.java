package app.rewards;

import app.resources4.EventTarget;
import app.resources4.ResourceKind;
import app.resources4.ResourcesAmount;

/**
 * One reward of an event: a game object (resource, unit or hero piece, named by its identifier)
 * and the amount given. Once a target is set, the item is highlighted when the target's store for
 * it cannot take the whole amount.
 */
public class RewardContainerItem {

    private final String identifier;
    private final int location;
    private final int amount;
    private final int iconRes;
    private final int generatedImageId;
    private final int tooltipRes;
    private final boolean hidden;
    private final boolean rare;
    private boolean highlighted;

    /**
     * @param location the game object's primary key, the store a target is asked for
     */
    public RewardContainerItem(String identifier, int location, int amount, int iconRes, int generatedImageId,
            int tooltipRes, boolean hidden, boolean rare) {
        this.identifier = identifier;
        this.location = location;
        this.amount = amount;
        this.iconRes = iconRes;
        this.generatedImageId = generatedImageId;
        this.tooltipRes = tooltipRes;
        this.hidden = hidden;
        this.rare = rare;
    }

    /** The same item with another amount; merging sums amounts this way. */
    public RewardContainerItem withAmount(int newAmount) {
        return new RewardContainerItem(identifier, location, newAmount, iconRes, generatedImageId, tooltipRes, hidden, rare);
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The key of the item's icon; items of the same game object share it. */
    public String getId() {
        return identifier;
    }

    public int getAmount() {
        return amount;
    }

    public int getValue() {
        return amount;
    }

    public int getIcon() {
        return iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getResourceId() {
        return iconRes;
    }

    public int getGeneratedImageId() {
        return generatedImageId;
    }

    public int getTooltipRes() {
        return tooltipRes;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRare() {
        return rare;
    }

    public boolean getHighlighted() {
        return highlighted;
    }

    /**
     * Highlights the item when any kind of the target has a store for it that the amount would
     * overflow. Kinds without a store for it (null amount) are skipped.
     */
    public void setTarget(EventTarget target) {
        highlighted = false;
        if (target == null) {
            return;
        }
        for (ResourceKind kind : target.getKinds()) {
            ResourcesAmount stored = kind.getResourcesAmount(location);
            if (stored != null && stored.getAmount() + amount > stored.getCapacity()) {
                highlighted = true;
            }
        }
    }
}
