/*
 * Shows a single world as a row with a flag and the world's name, and exposes the world object
 * itself as the section's item.
 */
package app.guestaccount

import android.content.Context

import app.section.SimpleSection
import app.support.StringIds

import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.FlagResolver

/**
 * Section showing a world with its flag and name.
 */
class GuestAccountSelectWorldSection(private val world: BkServerWorld) : SimpleSection() {

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        // The flag drawable is resolved from both the world's country and its required
        // capabilities, not from the country alone.
        mainCell.setImageRes(FlagResolver.resolveLanguageId(world.country, world.requiredCapabilities))
        mainCell.setTitle(world.name)
        mainCell.setContentVisible(false, false)
    }

    override fun item() = world

    override fun headerResId() = StringIds.guest_account_world_header

    override fun cellClassOf() = MainCell::class.java

    override fun sectionName() = "GuestAccountSelectWorldSection"

    companion object
}
