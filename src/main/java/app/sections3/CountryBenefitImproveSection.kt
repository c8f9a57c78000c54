/*
 * Shows one benefit from the current game state as a single MainCell with its name, level and
 * image, and passes that benefit to a callback when tapped. The benefit is looked up by id once,
 * at construction. If the lookup yields null, bindCell leaves the cell untouched and taps call
 * nothing.
 */
package app.sections3

import android.content.Context
import app.callback2.ResultCallback
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class CountryBenefitImproveSection(
    id: Int,
    cellClickAction: ResultCallback<Benefit>
) : SimpleSection() {

    /**
     * The lookup runs only here; the section keeps whatever object it got for its whole life.
     */
    private var benefit = GameSession2.getInstance().gameState.benefitList.findById(id) as Benefit?

    init {
        setSelectionListener {
            notifyBenefitClicked(cellClickAction)
        }
    }

    override fun item(): Benefit? {
        return benefit
    }

    override fun headerResId(): Int {
        return StringIds.j6
    }

    override fun sectionName(): String {
        return "CountryBenefitImproveSection"
    }

    override fun cellClassOf(): Class<out ICell?> {
        return MainCell::class.java
    }

    override fun bindCell(viewHolder: ICell, index: Int, context: Context?) {
        val cell = viewHolder as MainCell
        benefit?.let { b ->
            if (context != null) cell.setTitle(b.getName(context))
            cell.setSubtitle(
                ResourceManager.getInstance().getFormattedStringFromContext(
                    context,
                    StringIds.pf,
                    b.level
                )
            )
            cell.setImageRes(b.resolvedValue)
        }
    }

    private fun notifyBenefitClicked(cellClickAction: ResultCallback<Benefit>) {
        // A null benefit means the click callback is never invoked.
        benefit?.let { cellClickAction.onResult(it) }
    }

    companion object
}
