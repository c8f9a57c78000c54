/*
 * A transport: isSupport answers true, and the confirmation title is the transport string.
 */
package app.transit;

import android.util.SparseIntArray;

import app.support.StringIds;

/** Units and resources carried to the target. */
public class TransportRequest extends TransitRequest {

    public TransportRequest(SparseIntArray units, SparseIntArray resources) {
        super(units, resources);
    }

    /**
     * DefenseRequest also answers true here, so only the class or getTitle tells the two kinds
     * apart.
     */
    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public int getTitle() {
        return StringIds.transport;
    }
}
