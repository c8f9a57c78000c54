/*
 * Troops sent in defense: isSupport answers true, and the confirmation title is the defense
 * string.
 */
package app.transit;

import android.util.SparseIntArray;

import app.support.StringIds;

/** Troops sent to defend the target. */
public class DefenseRequest extends TransitRequest {

    /**
     * Through the super constructor, this request becomes the active one.
     */
    public DefenseRequest(SparseIntArray units, SparseIntArray resources) {
        super(units, resources);
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public int getTitle() {
        return StringIds.defense;
    }
}
