/*
 * Lists a hero's talents, one MainCell per element. Each cell shows the skill's upgrade group id
 * as its image and the skill's name as its title. getItem returns the skill identifier, and the
 * header string depends on compact. Because the constructor is internal, code outside the module
 * gets this section only through create, typed as Section.
 */
package heroes.sections

import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Each element of talents is a skill state (the hero's configured skills) whose skill is shown; any
 * other element type fails at bind or getItem time.
 */
class TalentsSection internal constructor(
        private val talents: List<*>,
        private val compact: Boolean
) : Section() {
    override fun getItem(position: Int): Any? = (talents[position] as LordSkillState).skill.identifier

    protected override fun headerResId(): Int = if (compact) StringIds.talents_compact else StringIds.talents

    override fun itemCount2(): Int = talents.size

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val talentsCell = cell as MainCell
        val talent = (talents[position] as LordSkillState).skill
        talentsCell.setImageRes(talent.getUpgradeGroupId())
        // With a null context the title is set to null instead of failing.
        talentsCell.setTitleMulti(context?.let { talent.getName(it) }, null)
    }

    override fun sectionName(): String {
        return "TalentsSection"
    }

    companion object {
        fun create(
                talents: List<*>,
                compact: Boolean
        ): Section = TalentsSection(talents, compact)
    }
}
