/*
 * Builds a two-row list section for a single world. Row 0 shows the world's flag, its name and,
 * for worlds whose resolved flag is not the default one, the display name of its language. Row 1
 * shows only a subtitle saying whether the world is active. Every row is a MainCell, and getItem
 * returns the same joined string whatever the position.
 */
package com.dorrefen.bk.ui.main.gameoptions.worldselection

import android.content.Context
import app.section.Section
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.FlagResolver
import game.text.StringUtils
import app.support.StringIds
import java.util.Locale

/**
 * A singular section that only shows the active world.
 */
class ActiveWorldSection(private val world: BkServerWorld, private val isActive: Boolean) : Section() {

    override fun itemCount2(): Int {
        // Fixed at two rows: the world row and the status row that bindCell handles.
        return 2
    }

    override fun sectionName(): String {
        return "ActiveWorldSection"
    }

    override fun getItem(position: Int): Any {
        return StringUtils.getJoinedString(world, isActive)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cell1 = cell as MainCell


        when (position) {
            0 -> {
                run {
                    cell1.setImageRes(FlagResolver.resolveLanguageId(world.country, world.requiredCapabilities))
                    cell1.setTitle(world.name)

                    // Resolves the flag a second time; the language subtitle is shown only when
                    // the resolved id differs from FlagResolver.defaultLanguageId.
                    if (FlagResolver.resolveLanguageId(
                            world.country,
                            world.requiredCapabilities
                        ) != FlagResolver.defaultLanguageId
                    ) {
                        // Locale.displayName is given in the device's default locale.
                        cell1.setSubtitle(Locale(world.language).displayName)
                    }
                    cell1.setSelectable(true, false)
                }
            }
            1 -> run {
                // The status row sets only a subtitle, chosen by the isActive flag passed to the
                // constructor.
                cell1.setSubtitleRes(context, if (isActive) StringIds.activeWorldSubtitle else StringIds.inactiveWorldSubtitle)

            }
        }
    }

    override fun headerResId(): Int {
        return StringIds.activeWorldHeader
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    companion object
}
