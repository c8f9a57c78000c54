/*
 * Extends the view lifecycle with a setter for the fragment's rx lifecycle provider.
 */
package com.dorrefen.bk.ui.main.background;

import com.trello.rxlifecycle3.LifecycleProvider;

import app.view.lifecycle.ViewLifecycle;

public interface LifecycleAwarePresenter extends ViewLifecycle {
    void setFragmentLifecycleProvider(LifecycleProvider fragment);

}
