/*
 * ToggleListener that forwards each showItem, hideItem, setLabel and setEnabled call to every
 * listener in its list, in list order. It also records the enabled flag itself. The list starts
 * empty.
 */
package com.dorrefen.bk.ext;

import app.launcher.SpeedUpRequester;
import app.listeners2.ToggleListener;

import java.util.ArrayList;
import java.util.List;

public class CompositeListener implements ToggleListener {
    private final List listeners;
    /**
     * Starts true and changes only through setEnabled.
     */
    private boolean enabled = true;

    public CompositeListener() {
        this.listeners = new ArrayList();
    }

    @Override
    public void showItem(final SpeedUpRequester item) {
        for (ToggleListener listener : (List<ToggleListener>) this.listeners) {
            listener.showItem(item);
        }
    }

    @Override
    public void hideItem(final SpeedUpRequester item) {
        for (ToggleListener listener : (List<ToggleListener>) this.listeners) {
            listener.hideItem(item);
        }
    }

    @Override
    public void setLabel(final String label) {
        for (ToggleListener listener : (List<ToggleListener>) this.listeners) {
            listener.setLabel(label);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // The flag is stored first, then passed to each listener.
        this.enabled = enabled;
        for (ToggleListener listener : (List<ToggleListener>) this.listeners) {
            listener.setEnabled(enabled);
        }
    }
}
