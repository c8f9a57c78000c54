/*
 * Lists the habitats a hero can be placed in, with one HabitatHeroCell per HeroToHabitat entry.
 * Binding looks up each habitat's resource and unit builder lists by its id. It marks the compared
 * habitat as projected unless the section is read-only, and shows the hero already there, if any.
 * A row is selectable only when its habitat has no hero and the selection state is not a
 * HeroSelectionSubstate. Both row taps and the cell's own callback pass the habitat to
 * selectHabitatAction.
 */
package heroes.sections

import android.content.Context
import android.util.SparseArray
import app.section.Section
import com.dorrefen.bk.model.habitat.HabitatSorter
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.main.heroes.selection.HeroSelectionState
import com.dorrefen.bk.ui.main.heroes.selection.HeroSelectionSubstate
import com.dorrefen.bk.ui.viewholder.cells.ICell
import game.modifiers.HabitatHeroCell
import game.modifiers.HeroToHabitat

/**
 * Resource and unit builder arrays are keyed by habitat id; each element of heroToHabitats is cast
 * to HeroToHabitat.
 */
class HabitatsSelectionSection(
        private val heroToHabitats: List<*>,
        private val resourceBuilders: SparseArray<*>,
        private val unitBuilders: SparseArray<*>,
        private val currentHabitat: OwnedHabitat,
        private val comparedHabitat: OwnedHabitat?,
        private val heroHabitatSelection: HeroSelectionState,
        private val displayMode: HabitatSorter.HabitatSortConfig?,
        private val readOnly: Boolean,
        private val selectHabitatAction: (PublicHabitat) -> Unit
) : Section() {

    init {

        // The listener gets the row position, which indexes heroToHabitats directly.
        setSelectionListener { position -> onHabitatSelected(position) }
    }

    private fun onHabitatSelected(position: Int) {
        val selectedEntry = heroToHabitats[position] as HeroToHabitat
        selectHabitatAction(selectedEntry.habitat)
    }

    private fun onHabitatChosen(habitat: OwnedHabitat?, checked: Boolean) {
        selectHabitatAction(habitat!!)
    }

    override fun sectionName(): String = "HabitatsSelectionSection"

    override fun canMove(section: Section?, fromRow: Int, toRow: Int): Boolean {
        // The cast throws for any other section type. Two null compared habitats count as
        // matching.
        val other = section as HabitatsSelectionSection
        return other.readOnly == readOnly &&
                other.comparedHabitat?.getId2() == comparedHabitat?.getId2()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val entry = heroToHabitats[position] as HeroToHabitat
        (cell as HabitatHeroCell).apply {
            // With a null context, only the separator is set on the cell.
            if (context != null) {
                // With readOnly false and comparedHabitat id 7, only the entry whose habitat id is
                // 7 is bound in projected mode. With readOnly true, or no compared habitat, none
                // is.
                val projectedMode = !readOnly && comparedHabitat?.getId2() == entry.habitat.getId2()
                // builder lists may be missing for a habitat and are passed on as null
                bindHabitat(context,
                        entry.habitat,
                        projectedMode,
                        resourceBuilders[entry.habitat.getId2()] as List<Nothing>?,
                        unitBuilders[entry.habitat.getId2()] as List<Nothing>?,
                        displayMode) { habitat, checked -> onHabitatChosen(habitat as OwnedHabitat?, checked as Boolean) }

                // Same rule as isItemSelectable, so the cell's look matches what the list lets the
                // user tap.
                setSelectable(entry.hero == null && heroHabitatSelection !is HeroSelectionSubstate)

                if(entry.hero != null) {
                    bindHero(context, entry.hero!!)
                }
            }
            // Every row but the last shows a separator. With 3 entries, rows 0 and 1 show one.
            setSeparatorVisible(position != itemCount2() - 1)
        }
    }

    override fun isItemSelectable(position: Int): Boolean {
        return (heroToHabitats[position] as HeroToHabitat).hero == null && heroHabitatSelection !is HeroSelectionSubstate
    }

    override fun getItem(position: Int): Any? = heroToHabitats[position]

    override fun itemCount2(): Int = heroToHabitats.size

    override fun cellClass(position: Int): Class<*> {
        return HabitatHeroCell::class.java
    }

    companion object
}
