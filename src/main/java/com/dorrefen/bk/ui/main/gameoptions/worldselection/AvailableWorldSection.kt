/*
 * Shows one row per world in the given list. Each row carries the world's flag, its name and, when
 * a context is available, its formatted last-login date. Selecting a row hands the world at that
 * position to the click callback. Positions index straight into the list, so the row count is
 * always the list's size.
 */
package com.dorrefen.bk.ui.main.gameoptions.worldselection

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.FlagResolver
import app.support.StringIds

/**
 * A section that lists the worlds the user can switch to.
 */
class AvailableWorldSection(private val worlds: List<BkServerWorld>, private val clickAction: ResultCallback<BkServerWorld>) : Section() {

    init {

        // The selection position is used directly as the list index, so it relies on the row order
        // matching the worlds list.
        setSelectionListener { position ->
            clickAction.accept(worlds[position])
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cell1 = cell as MainCell
        val world = worlds[position]
        cell1.setImageRes(FlagResolver.resolveLanguageId(world.country, world.requiredCapabilities))
        cell1.setTitle(world.name)
        // The subtitle is set only when a context exists; a null lastLoginDate sets it to null.
        if (context != null) {
            cell1.setSubtitle(world.lastLoginDate?.formatDateTime(context))
        }
        cell1.setSelectable(true, false)
    }

    override fun getItem(position: Int): Any {
        return worlds[position]
    }

    override fun itemCount2(): Int {
        return worlds.size
    }

    override fun headerResId(): Int {
        return StringIds.availableWorldsHeader
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "AvailableWorldSection"
    }

    companion object
}
