/*
 * Shows one slider cell for a percentage setting. bindCell resets the cell and attaches its
 * listeners, then sets a 0–100 range in steps of 1 whose labels come from formatPercent. It then
 * places the slider at initialValue and passes later changes to onSliderValueChanged through the
 * cell's delayed listener. item reports no header entry, while headerResId still returns the title
 * id given to the constructor.
 */
package app.section2

import app.callback2.Function
import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell
import java.text.NumberFormat
import java.util.Locale

class MassAttackSynchronizeSection(
    private val initialValue:Int,
    private val sectionTitle:Int,
    private val onSliderValueChanged: ResultCallback<Int?>): SimpleSection() {

    /**
     * The formatter is tied to the locale that is the default when the section is built, so a
     * later locale change does not affect its output.
     */
    private val numberFormat =  NumberFormat.getPercentInstance(Locale.getDefault())

    private val resourceManager = ResourceManager.getInstance()

    override fun bindCell(cell: ICell,itemResId:Int, context: Context?) {
        // The cast holds only for cells of the class named by cellClassOf; any other cell type
        // throws ClassCastException here.
        val synchronizeCell: ResourceCell = cell as ResourceCell
        synchronizeCell.reset()
        synchronizeCell.initializeListeners2()
        // The label function gets an untyped progress value and casts it to Int; a slider at 45 is
        // labelled through formatPercent(45).
        synchronizeCell.bindRange(0, 100, 1, Function { progress -> formatPercent(progress as Int) })
        // The value is set before the delayed listener is attached, so placing the slider at
        // initialValue cannot reach onSliderValueChanged through that listener.
        synchronizeCell.setValue(initialValue)
        synchronizeCell.setValueListenerWithDelay(onSliderValueChanged)
        synchronizeCell.setThumbDrawable(DrawableIds.massAttackSynchronizeIcon)
    }

    // The slider runs from 0 to 100, the percent format expects a fraction.
    private fun formatPercent(background: Int): String {
        // Example: 45 becomes 0.45, which the percent formatter renders as "45%" in an English
        // locale; the result is inserted into the localized string.
        return resourceManager.getStringWithArgs(StringKeys.massAttackSynchronizePercent, numberFormat.format((background / 100.0)))
    }

    override fun item(): Any {
        return Section.NO_HEADER
    }

    override fun cellClassOf(): Class<*> {
        return ResourceCell::class.java
    }

    override fun headerResId(): Int {
        return sectionTitle
    }

    override fun sectionName(): String {
        return "MassSendAttackSynchronizeSection"
    }

    companion object {
    }
}
