package functions;

import android.os.Bundle;

/**
 * Decides from a fragment's arguments whether the fragment matches.
 */
public interface ArgumentFilter {
    Boolean apply(Bundle arguments);
}
