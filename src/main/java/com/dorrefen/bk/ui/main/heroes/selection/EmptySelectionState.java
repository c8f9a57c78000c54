/*
 * Holds one shared empty-selection instance; the private constructor passes null to its
 * superclass.
 */
package com.dorrefen.bk.ui.main.heroes.selection;

public final class EmptySelectionState extends HeroSelectionSubstate {
    public static final EmptySelectionState instance = new EmptySelectionState();

    private EmptySelectionState() {
        super(null);
    }
}
