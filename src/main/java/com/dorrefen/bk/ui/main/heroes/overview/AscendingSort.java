/*
 * Shared ascending-order LordStatus instance, reachable only through INSTANCE.
 */
package com.dorrefen.bk.ui.main.heroes.overview;

public final class AscendingSort extends LordStatus {

    public static final AscendingSort INSTANCE = new AscendingSort();

    private AscendingSort() {
        super();
    }
}
