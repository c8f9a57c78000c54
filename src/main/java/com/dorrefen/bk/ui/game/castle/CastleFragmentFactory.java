/*
 * Builds a CastleFragment whose arguments are the default bundle, which has view_type 0.
 */
package com.dorrefen.bk.ui.game.castle;

public class CastleFragmentFactory {
    public CastleFragment createFragment() {
        CastleFragment frag = new CastleFragment();
        frag.setArguments(CastleViewArgs.createDefaultArgs());
        return frag;
    }
}
