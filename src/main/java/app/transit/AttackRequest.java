/*
 * An attack: the transit request whose isAttack answers true and whose confirmation title is the
 * attack string.
 */
package app.transit;

import android.util.SparseIntArray;

import app.support.StringIds;

/** An attack on the target. */
public class AttackRequest extends TransitRequest {

    /**
     * Through the super constructor, this request becomes the active one.
     */
    public AttackRequest(SparseIntArray units, SparseIntArray resources) {
        super(units, resources);
    }

    @Override
    public boolean isAttack() {
        return true;
    }

    @Override
    public int getTitle() {
        return StringIds.attack;
    }
}
