/*
 * A spy mission: isSpy answers true, and the confirmation title is the send-spy string.
 */
package app.transit;

import android.util.SparseIntArray;

import app.support.StringIds;

/** Spies sent to the target. */
public class SpyRequest extends TransitRequest {

    /**
     * Through the super constructor, this request becomes the active one.
     */
    public SpyRequest(SparseIntArray units, SparseIntArray resources) {
        super(units, resources);
    }

    @Override
    public boolean isSpy() {
        return true;
    }

    @Override
    public int getTitle() {
        return StringIds.send_spy;
    }
}
