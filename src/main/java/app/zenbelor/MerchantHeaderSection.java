/*
 * Value cell whose header inflation step is overridden to do nothing.
 */
package app.zenbelor;

import android.view.LayoutInflater;

import massaction2.ValueCellBase;

public class MerchantHeaderSection extends ValueCellBase {
    protected void inflateHeader(LayoutInflater inflater) {
    }
}
