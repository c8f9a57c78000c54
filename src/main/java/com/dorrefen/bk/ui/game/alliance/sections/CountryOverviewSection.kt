/*
 * Shows one row per region of a country, in list order, optionally followed by a description row,
 * and reports the id of a clicked region to a callback supplied by the caller. The factory only
 * builds the section when there is at least one region, so the first row always exists and gets
 * the distinct first-region subtitle and image. Row kinds are held in cellTypes, which is built
 * once in init. Every position-based callback indexes that list, and COUNTRY rows use the same
 * position to index regions.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import app.callback2.ResultCallback
import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList

/**
 * Displays a country overview.
 */
class CountryOverviewSection private constructor(private val regions:MutableList<BkRegion?>,
    private val showDescription: Boolean,
    cellClicked: ResultCallback<Int?>) : Section() {
    
    private val cellTypes: MutableList<CellType> = LinkedList() 
        
    /**
     * Positions past the last region, such as the description row, fall outside regions and are
     * ignored. A null region entry still triggers the callback, with a null id.
     */
    private fun onRegionClicked(section: CountryOverviewSection, cellClicked: ResultCallback<Int?>, 
        index: Int) {
        if (index < section.regions.size) {
            val region = section.regions[index]
            cellClicked.onResult(region?.id)
        }
    }

    init {
        // cellClicked is a constructor parameter, not a field, so it reaches the listener only
        // because this lambda captures it.
        setSelectionListener {index: Int -> onRegionClicked(this, cellClicked, index)}
        buildCellTypes()
    }
  
   companion object {
        /**
         * Returns null for a null or empty list, so callers must handle a missing section. A
         * non-empty list also guarantees that regions.size - 1 is at least 0 when the rows are
         * built.
         */
        fun create(regions: MutableList<BkRegion?>?, showDescription: Boolean,
            cellClicked: ResultCallback<Int?>): Section? {
            return if (regions != null && !regions.isEmpty()) CountryOverviewSection(regions,
                showDescription, cellClicked) else null
            
        }
    }
    private enum class CellType {

        COUNTRY {
            override fun bind(cell: ICell, context: Context?, position: Int,
                section: CountryOverviewSection) {
                val mainCell: MainCell = cell as MainCell
                // A null region or a null name leaves the title unset.
                val name = section.regions[position]?.getName()
                if (name != null) {
                    mainCell.setTitle(name)
                }
                // Position 0 is the first region and gets its own subtitle and image; every other
                // region gets the plain region image.
                if (position == 0) {
                    mainCell.setSubtitleRes2(context, StringIds.firstRegionSubtitle)
                    mainCell.setImageRes(DrawableIds.firstRegion)
                } else {
                    mainCell.setImageRes(DrawableIds.region)
                }
            }

            override fun getContent(position: Int, section: CountryOverviewSection): Any? {
                return section.regions[position]
            }

            override fun getCellClass(): Class<*> {
                return MainCell::class.java
            }
        },

        DESCRIPTION {
            override fun bind(cell: ICell, context: Context?, position: Int,
                section: CountryOverviewSection) {
                (cell as MainCell).setSubtitleRes(context, StringIds.countryOverviewDescription)
            }

            override fun getContent(position: Int, section: CountryOverviewSection): Any? {
                return StringIds.countryOverviewDescription
            }

            override fun getCellClass(): Class<*> {
                return MainCell::class.java
            }
        };

        abstract fun bind(cell: ICell, context: Context?, position: Int,
            section: CountryOverviewSection)
        abstract fun getContent(position: Int, section: CountryOverviewSection): Any?
        abstract fun getCellClass(): Class<*> 
    }

    private fun buildCellTypes() {
        cellTypes.clear()        
        // Adds one COUNTRY row per region, so a row's position equals its region index. With three
        // regions and showDescription true there are four rows, and the description sits at
        // position 3.
        IntRange(0, regions.size - 1).forEach { cellTypes.add(CellType.COUNTRY) }
        if (showDescription) {
            cellTypes.add(CellType.DESCRIPTION)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // Every row is cast to MainCell, which matches cellClass for both row kinds. The first
        // argument to setContentVisible is false only for the last row.
        val mainCell: MainCell = cell as MainCell 
        cellTypes[position].bind(cell, context, position, this)
        mainCell.setContentVisible(position < itemCount2() - 1, true)

    }

    override fun getItem(position: Int): Any? {
        return cellTypes[position].getContent(position, this)
    }

    override fun headerResId(): Int {
        return StringIds.countryOverviewHeader
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*> {
        return cellTypes[position].getCellClass()
    }

    override fun sectionName(): String {
        return "CountryOverviewSection"

    }
}
