/*
 * Holds one shared unassigned-selection instance; the private constructor passes null to the
 * superclass and blocks further instances.
 */
package com.dorrefen.bk.ui.main.heroes.selection;

public final class UnassignedSelectionState extends HeroSelectionSubstate {
    public static final UnassignedSelectionState instance = new UnassignedSelectionState();

    private UnassignedSelectionState() {
        super(null);
    }
}
