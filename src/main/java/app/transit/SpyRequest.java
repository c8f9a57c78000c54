package app.transit;

import android.util.SparseIntArray;

/** Spies sent to the target. */
public class SpyRequest extends TransitRequest {

    public SpyRequest(SparseIntArray units, SparseIntArray resources) {
        super(units, resources);
    }

    @Override
    public boolean isSpy() {
        return true;
    }
}
