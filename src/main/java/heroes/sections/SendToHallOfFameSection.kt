/*
 * A single-row section with a hall-of-fame checkbox whose state comes from the constructor.
 * Tapping the row and toggling the checkbox both just call onCheckedChanged. The section never
 * changes checked itself, so the owner must supply a new section to show the new state.
 */
package heroes.sections

import android.content.Context
import app.section.Section
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class SendToHallOfFameSection(
        private val checked: Boolean,
        private val onCheckedChanged: () -> Unit
) : SimpleSection() {

    init {
        // A row tap goes to the same callback as the checkbox, so both gestures have one effect.
        setSelectionListener { position -> onHallOfFameClick(position) }
    }

    private fun onHallOfFameClick(position: Int) {
        onCheckedChanged()
    }

    private fun onHallOfFameToggle(booleanValue: Boolean) {
        onCheckedChanged()
    }

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun sectionName(): String {
        return "SendToHallOfFameSection"
    }

    companion object {}

    override fun canMove(section: Section?, fromRow: Int, toRow: Int): Boolean {
        // Sections with the same checked value count as the same. The cast throws for any other
        // section type.
        return (section as SendToHallOfFameSection).checked == checked
    }

    override fun item(): Any = StringIds.send_to_hall_of_fame

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).apply {
            setImageRes(DrawableIds.hall_of_fame)
            setTitleRes(context, StringIds.send_to_hall_of_fame)
            setCheckBox(checked) { booleanValue -> onHallOfFameToggle(booleanValue as Boolean) }
        }
    }
}
