package app.transit;

import android.util.SparseIntArray;

/** Troops sent to defend the target. */
public class DefenseRequest extends TransitRequest {

    public DefenseRequest(SparseIntArray units, SparseIntArray resources) {
        super(units, resources);
    }

    @Override
    public boolean isSupport() {
        return true;
    }
}
