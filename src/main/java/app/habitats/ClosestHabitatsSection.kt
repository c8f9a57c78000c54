/*
 * List section of nearby public habitats, each shown as a MainCell with its name, hex distance
 * from the selected habitat and an attack button. Tapping a row reports that habitat through
 * highlightHabitatAction, while the button reports it through attackAction. Positions index
 * straight into habitats, so the list passed in sets the row order.
 */
package app.habitats

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.habitat2.DistanceCalculator

class ClosestHabitatsSection(
        private val habitats: List<PublicHabitat>,
        private val selectedHabitat: PublicHabitat,
        private val canHighlight: Boolean,
        private val highlightHabitatAction: ResultCallback<PublicHabitat>,
        private val attackAction: ResultCallback<PublicHabitat>
) : Section() {

    init {
        // This listener fires for every row, whatever canHighlight is.
        setSelectionListener { position -> highlightHabitatAction.onResult(habitats[position]) }
    }

    override fun itemCount2(): Int {
        return habitats.size
    }

    override fun getItem(positionInSection: Int): Any {
        return habitats[positionInSection]
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return TAG
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        val habitat = habitats[position]
        // Map coordinates are converted to floats for hexDistance, and the result fills
        // distanceFormat in the subtitle.
        val distance = DistanceCalculator.hexDistance(habitat.mapX.toFloat(), habitat.mapY.toFloat(), selectedHabitat.mapX.toFloat(), selectedHabitat.mapY.toFloat())
        mainCell.setImageRes(habitat.type.populationCap)
        mainCell.setTitle(habitat.displayName)
        val resourceManager = ResourceManager.getInstance()
        mainCell.setSubtitle(resourceManager.getFormattedStringFromContext(context, StringIds.distanceFormat, distance))
        // The button is enabled only when highlighting is allowed and the row is not the selected
        // habitat, compared by map position. Otherwise both label and action are null.
        val enabled = !(selectedHabitat.mapX == habitat.mapX && selectedHabitat.mapY == habitat.mapY) && canHighlight
        val label = if (enabled) resourceManager.getStringFromContext(context, StringIds.attackLabel) else null
        val action = if (enabled) Action { attackAction.onResult(habitat) } else null
        mainCell.setImageButton(DrawableIds.attackIcon, label, action)
    }

    companion object {
        private const val TAG = "ClosestHabitatsSection"
    }
}
