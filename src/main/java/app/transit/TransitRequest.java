package app.transit;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import app.support.GameSession;

import com.dorrefen.bk.R;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * A transit the player has prepared from one habitat to another (attack, defense, transport or
 * spies) and that waits for confirmation on the target's info screen. The kind is the subclass;
 * {@link Builder} makes the {@link Params} that the transit requests send.
 */
public abstract class TransitRequest {

    private static TransitRequest active;

    private final SparseIntArray units;
    private final SparseIntArray resources;

    protected TransitRequest(SparseIntArray units, SparseIntArray resources) {
        this.units = units;
        this.resources = resources;
        active = this;
    }

    /** The prepared transit waiting for confirmation, or null. */
    public static TransitRequest getActive() {
        return active;
    }

    public boolean isAttack() {
        return false;
    }

    public boolean isSupport() {
        return false;
    }

    public boolean isSpy() {
        return false;
    }

    /**
     * The troops and resources of the transit: first the units (unit id to amount), second the
     * resources (resource id to amount; for spies, the spy count at index 0).
     */
    public Pair getProgress(GameSession session) {
        return new Pair<>(units, resources);
    }

    /** The string id of the confirmation title: the kind of transit. */
    public abstract int getTitle();

    /** The confirmation question naming the target habitat. */
    public String getMessage(Context context, String habitatName) {
        return context.getString(R.string.transit_request_message, habitatName);
    }

    /** What the requests send: source and target habitat, the troops and the arrival date. */
    public static final class Params {
        public final int sourceId;
        public final int targetId;
        /** True when the arrival date is sent as the earliest arrival time. */
        public final boolean scheduled;
        public final SparseIntArray units;
        public final SparseIntArray resources;
        public final int spyCount;
        public final BkDeviceDate arrivalDate;
        /** The transit this one edits (a synchronized attack), or null for a new transit. */
        public final Transit transit;

        Params(Builder builder) {
            this.sourceId = builder.sourceId;
            this.targetId = builder.targetId;
            this.scheduled = builder.scheduled;
            this.units = builder.units;
            this.resources = builder.resources;
            this.spyCount = builder.spyCount;
            this.arrivalDate = builder.arrivalDate;
            this.transit = builder.transit;
        }
    }

    public static final class Builder {
        private final int sourceId;
        private final int targetId;
        private final boolean scheduled;
        private SparseIntArray units = new SparseIntArray();
        private SparseIntArray resources = new SparseIntArray();
        private int spyCount;
        private BkDeviceDate arrivalDate;
        private Transit transit;

        private Builder(int sourceId, int targetId, boolean scheduled) {
            this.sourceId = sourceId;
            this.targetId = targetId;
            this.scheduled = scheduled;
        }

        public static Builder create(int sourceId, int targetId, boolean scheduled) {
            return new Builder(sourceId, targetId, scheduled);
        }

        public Builder units(SparseIntArray units) {
            this.units = units;
            return this;
        }

        public Builder resources(SparseIntArray resources) {
            this.resources = resources;
            return this;
        }

        public Builder spyCount(int spyCount) {
            this.spyCount = spyCount;
            return this;
        }

        public Builder arrivalDate(BkDeviceDate arrivalDate) {
            this.arrivalDate = arrivalDate;
            return this;
        }

        public Builder withTransit(Transit transit) {
            this.transit = transit;
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}
