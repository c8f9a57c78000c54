/*
 * Shared descending-order LordStatus instance; the private constructor leaves INSTANCE as the only
 * one.
 */
package com.dorrefen.bk.ui.main.heroes.overview;

public final class DescendingSort extends LordStatus {

    private DescendingSort() {
        super();
    }

    public static final DescendingSort INSTANCE = new DescendingSort();
}
