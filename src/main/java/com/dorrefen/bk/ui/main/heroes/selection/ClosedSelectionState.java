/*
 * Holds one shared closed-selection instance; the private constructor passes null to the
 * superclass and blocks further instances.
 */
package com.dorrefen.bk.ui.main.heroes.selection;

public final class ClosedSelectionState extends HeroSelectionAltSubstate {
    public static final ClosedSelectionState instance = new ClosedSelectionState();

    private ClosedSelectionState() {
        super(null);
    }
}
