package core;

import com.dorrefen.bk.R;

/**
 * View ids of the game screen.
 */
public final class Ids {
    public static final int toolbar = R.id.toolbar;
    public static final int pager = R.id.pager;
    public static final int tabs = R.id.tabs;

    private Ids() {
    }
}
