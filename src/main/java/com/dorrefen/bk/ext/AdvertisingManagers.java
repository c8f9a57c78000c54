/*
 * Composite AdvertisingListener backed by its own list: attach, setKeyword, setEnabled and detach
 * forward the call to every listener it holds, in list order.
 */
package com.dorrefen.bk.ext;

import java.util.ArrayList;

import com.dorrefen.advertising.manager.AdvertisingListener;
import host.ActivityHost;

public class AdvertisingManagers extends ArrayList<AdvertisingListener> implements AdvertisingListener {

    /**
     * Own flag, true by default. isEnabled reports it without asking the members, and listeners
     * added after a setEnabled call do not receive that earlier value.
     */
    private boolean mIsEnabled = true;

    @Override
    public void attach(final ActivityHost bkActivity) {
        for (final AdvertisingListener listener : this) {
            listener.attach(bkActivity);
        }
    }

    @Override
    public void setKeyword(final String keyword) {
        for (final AdvertisingListener listener : this) {
            listener.setKeyword(keyword);
        }
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
        mIsEnabled = isEnabled;
        for (final AdvertisingListener listener : this) {
            listener.setEnabled(isEnabled);
        }
    }

    @Override
    public void detach(final ActivityHost bkActivity) {
        for (final AdvertisingListener listener : this) {
            listener.detach(bkActivity);
        }
    }
}
