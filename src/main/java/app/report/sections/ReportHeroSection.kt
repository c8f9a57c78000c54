/*
 * Builds a one-row report section for the hero named in a report. The factory returns null when
 * the report has no hero. Selecting the row runs the click action, whatever the position. Binding
 * shows the hero's icon and, when a context is present, the hero's name.
 */
package app.report.sections

import android.content.Context
import app.callback2.Action
import app.support.StringIds
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.section.SimpleSection

class ReportHeroSection private constructor(
        private val hero: Hero,
        onHeroClick: Action
) : SimpleSection() {

    companion object {
        @JvmStatic
        fun create(hero: Hero?, onHeroClick: Action): ReportHeroSection? {
            return if (hero == null) {
                null
            } else {
                ReportHeroSection(hero, onHeroClick)
            }
        }
    }

    init {
        // The row position is ignored; every selection triggers the same action.
        setSelectionListener { onHeroClick.call() }
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun item(): Hero? {
        return hero
    }

    override fun headerResId(): Int {
        return StringIds.report_hero_header
    }

    override fun sectionName(): String {
        return "ReportHeroSection"
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        with(cell as MainCell) {
            setImageRes(hero.getIconId())
            // Without a context the title is left as it was.
            if (context != null) setTitle(hero.getName(context))
        }
    }
}
