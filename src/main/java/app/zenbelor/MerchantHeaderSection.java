package app.zenbelor;

import android.view.LayoutInflater;

import massaction2.BaseHeaderSection;

/**
 * Inflates nothing, so this header adds no views of its own.
 */
public class MerchantHeaderSection extends BaseHeaderSection {
    @Override
    protected void inflateHeader(LayoutInflater inflater) {
    }
}
