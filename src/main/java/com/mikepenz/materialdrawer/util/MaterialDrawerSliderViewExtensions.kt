/*
 * Drawer slider helpers: a position counts as holding an item when the adapter returns one there,
 * and updateItemAtPosition replaces the item only in that case, otherwise doing nothing.
 */
@file:JvmName("MaterialDrawerSliderViewExtensions")

package com.mikepenz.materialdrawer.util

import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView

import drawer.DrawerItem

fun MaterialDrawerSliderView.checkDrawerItem(position: Int, checkOnly: Boolean): Boolean {
    return adapter.getItem(position) != null
}

fun MaterialDrawerSliderView.getPositionByIdentifier(identifier: Long): Int {
    return getPosition(identifier)
}

fun MaterialDrawerSliderView.updateItemAtPosition(drawerItem: DrawerItem<*>, position: Int) {
    if (checkDrawerItem(position, false)) {
        itemAdapter.set(position, drawerItem)
    }
}
