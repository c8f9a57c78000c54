/*
 * Builds a list section of timing rows for a transit. The rows are transport time, arrival time,
 * an optional return time and, when a delay listener is given, a delay row plus an optional
 * change-delay button. The row set is fixed once in the constructor by buildCells, while setTiming
 * supplies the base time, base date and row icons that every later bind reads. Each row kind is an
 * enum constant that knows its cell class and binds itself, reading the section's private state
 * through resolveDate and remainingMillis. Binding a row may also select it, so selection depends
 * on which rows have a positive remaining time or select themselves unconditionally.
 */
package com.dorrefen.bk.ui.game.castle.interaction.sections

import android.content.Context
import app.callback2.Action
import app.callback2.FormattedText
import com.dorrefen.bk.model.habitat.Transit
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.BuildTimeUtils
import com.dorrefen.common.model.BkDeviceDate
import app.support.DrawableIds
import app.support.StringIds
import app.errors.DateFormatter
import app.section.Section
import time.DurationFormatter
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * The constructor arguments reach their fields through the init block; the transit type is not a
 * constructor argument and is set afterwards by createSection.
 */
class TransportTimeSection(transit: Transit?, hasReturnTime: Boolean, changeDelayEnabled: Boolean, delayListener: FormattedText<Any?, Any?>?, whatsThisAction: Action) :
    Section() {
    /**
     * cellClass decides which cell class serves a row, and each bindCell casts the cell to that
     * same class, so the two must stay in step.
     */
    private enum class CellType {
        CELL_TRANSPORT_TIME {
            override fun bindCell(cell: ICell, position: Int, context: Context?, parameters: TransportTimeSection) {
                val mainCell = cell as MainCell
                val defaultBkDeviceDate = parameters.resolveDate(parameters.baseTime)
                val remainingMillis: Long = parameters.remainingMillis(defaultBkDeviceDate)
                mainCell.setTitleRes(context, StringIds.transportTime)
                mainCell.setImageRes(DrawableIds.iconTime)
                mainCell.setSubtitle(
                    if (defaultBkDeviceDate == null) {
                        // When no date resolves, the row shows a zero duration.
                        DurationFormatter.format(0L)
                    } else {
                        // The shown time is now plus baseTime in seconds, plus the remaining wait
                        // only when no transit is set; e.g. baseTime 90 with 30,000 ms remaining
                        // gives now + 120,000 ms.
                        BkDeviceDate.fromMillis(
                            (DurationFormatter.now() + TimeUnit.SECONDS.toMillis(parameters.baseTime)) + if (parameters.transit == null) remainingMillis else 0L,
                        ).formatRemaining()
                    },
                )
                // Only the no-transit case selects this row, and only while the resolved date lies
                // past the base time's device date.
                if (remainingMillis > 0L && parameters.transit == null) {
                    parameters.selectItem(position)
                }
            }
        },
        CELL_ARRIVAL_TIME {
            override fun bindCell(cell: ICell, position: Int, context: Context?, parameters: TransportTimeSection) {
                val date: BkDeviceDate? = parameters.resolveDate(parameters.baseTime)
                val mainCell = cell as MainCell
                // TRANSPORT transits label this row as return time; any other type, including
                // UNDEFINED before createSection sets it, shows arrival time.
                mainCell.setTitleRes(context, if (parameters.transitType === Transit.Type.TRANSPORT) StringIds.returnTime else StringIds.arrivalTime)
                mainCell.setImageRes(parameters.arrivalColor)
                mainCell.setSubtitle(
                    if (date == null) DurationFormatter.format(0L) else (if (context == null) "" else DateFormatter.formatDate(context, date) ?: ""),
                )
                // Selected on every bind, whatever the date.
                parameters.selectItem(position)
            }
        },
        CELL_RETURN_TIME {
            override fun bindCell(cell: ICell, position: Int, context: Context?, parameters: TransportTimeSection) {
                // Adds baseTime to the same resolved date that the arrival row shows, so this row
                // sits one baseTime after it.
                val date: BkDeviceDate? = BuildTimeUtils.addSecondsToDate(
                    parameters.resolveDate(parameters.baseTime),
                    parameters.baseTime,
                )
                val mainCell = cell as MainCell
                mainCell.setTitleRes(context, StringIds.returnTime)
                mainCell.setImageRes(parameters.returnColor)
                mainCell.setSubtitle(
                    if (date == null) DurationFormatter.format(0L) else (if (context == null) "" else DateFormatter.formatDate(context, date) ?: ""),
                )
                // Selected on every bind, like the arrival row.
                parameters.selectItem(position)
            }
        },
        CELL_TIME_DELAY {
            override fun bindCell(cell: ICell, position: Int, context: Context?, parameters: TransportTimeSection) {
                // The delay is how far the resolved date lies past toDeviceDate(baseTime), floored
                // at zero; e.g. with no transit and a baseDate 45,000 ms later than that, the row
                // shows 45,000 ms.
                val remainingMillis = parameters.remainingMillis(parameters.resolveDate(parameters.baseTime))
                val mainCell = cell as MainCell
                mainCell.setTitleRes(context, StringIds.timeDelay)
                mainCell.setImageRes(DrawableIds.iconDelay)
                mainCell.setSubtitle(DurationFormatter.format(remainingMillis))
                // The what's-this action becomes the row's default button.
                mainCell.setDefaultButton(parameters.whatsThisAction)
                if (remainingMillis > 0L) {
                    parameters.selectItem(position)
                }
            }
        },
        CELL_CHANGE_DELAY {
            // Passes the date captured when the button was bound, together with the baseTime read
            // at click time.
            private fun notifyDelayListener(parameters: TransportTimeSection, date: BkDeviceDate?) {
                val delayListener = parameters.delayListener
                if (delayListener != null) {
                    delayListener.accept(date, parameters.baseTime)
                }
            }

            override fun bindCell(cell: ICell, position: Int, context: Context?, parameters: TransportTimeSection) {
                // The date is resolved once per bind, and the button is disabled when none
                // resolves; a later setTiming changes the clicked date only after the row is
                // rebound.
                val date = parameters.resolveDate(parameters.baseTime)
                (cell as ButtonsCell).addButton(
                    ButtonsCell.ButtonItem(context, StringIds.changeDelay)
                        .setAction { notifyDelayListener(parameters, date) }
                        .setEnabled(date != null),
                )
            }

            // This is the only row that uses a ButtonsCell; every other row takes the MainCell
            // default below.
            override fun cellClass(): Class<*> {
                return ButtonsCell::class.java
            }
        },
        ;

        abstract fun bindCell(cell: ICell, position: Int, context: Context?, parameters: TransportTimeSection)

        open fun cellClass(): Class<*> {
            return MainCell::class.java
        }
    }

    /**
     * The fields stay null and 0 until setTiming runs; any bind before then works from these
     * defaults.
     */
    private var baseDate: BkDeviceDate? = null
    private var baseTime: Long = 0
    private var arrivalColor = DrawableIds.iconTime
    /**
     * Row order by position; buildCells fills it once, so positions index straight into it.
     */
    private val cells = LinkedList<CellType>()
    private val changeDelayEnabled: Boolean
    private val delayListener: FormattedText<Any?, Any?>?
    private val hasReturnTime: Boolean
    private var returnColor = DrawableIds.iconTime
    private val transit: Transit?
    private var transitType = Transit.Type.UNDEFINED
    private val whatsThisAction: Action

    /**
     * Stores the values every row reads at bind time; nothing here triggers a rebind, so new
     * values show only when rows are bound again.
     */
    fun setTiming(baseTime: Long, baseDate: BkDeviceDate?, arrivalColor: Int, returnColor: Int) {
        this.baseTime = baseTime
        this.baseDate = baseDate
        this.arrivalColor = arrivalColor
        this.returnColor = returnColor
    }

    private fun setTransitType(type: Transit.Type) {
        this.transitType = type
    }

    /**
     * Rows bind only with a non-null context, but content visibility is set either way. With
     * changeDelayEnabled the last two positions get false, otherwise only the last; e.g. five rows
     * give true for positions 0–2 and false for 3 and 4.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        if (context != null) {
            cells[position].bindCell(cell, position, context, this)
        }
        if (cell is BaseCell) {
            cell.setContentVisible(position < itemCount2() - if (this.changeDelayEnabled) 2 else 1, true)
        }
    }

    override fun cellClass(position: Int): Class<*> {
        return cells[position].cellClass()
    }

    /**
     * Every position reports NO_HEADER as its item.
     */
    override fun getItem(position: Int): Any? {
        return Section.NO_HEADER
    }

    override fun headerResId(): Int {
        return StringIds.transportTimes
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun sectionName(): String {
        return "TransportTimeSection"
    }

    companion object {
        @JvmStatic
        fun createSection(
            transit: Transit?,
            hasReturnTime: Boolean,
            changeDelayEnabled: Boolean,
            delayListener: FormattedText<Any?, Any?>?,
            whatsThisAction: Action,
            transitType: Transit.Type,
        ): TransportTimeSection {
            val section = TransportTimeSection(transit, hasReturnTime, changeDelayEnabled, delayListener, whatsThisAction)
            section.setTransitType(transitType)
            return section
        }
    }

    /**
     * The order is fixed: transport, arrival, optional return, then delay and change-delay only
     * when a delay listener exists; changeDelayEnabled alone adds no row.
     */
    private fun buildCells() {
        cells.clear()
        cells.add(CellType.CELL_TRANSPORT_TIME)
        cells.add(CellType.CELL_ARRIVAL_TIME)
        if (hasReturnTime) {
            cells.add(CellType.CELL_RETURN_TIME)
        }
        if (this.delayListener != null) {
            cells.add(CellType.CELL_TIME_DELAY)
            if (this.changeDelayEnabled) {
                cells.add(CellType.CELL_CHANGE_DELAY)
            }
        }
    }

    /**
     * Example: a date 12,000 ms after toDeviceDate(baseTime) returns 12,000; an earlier or missing
     * date returns 0.
     */
    private fun remainingMillis(date: BkDeviceDate?): Long {
        val deviceDate = BuildTimeUtils.toDeviceDate(this.baseTime)
        val time = if (date == null || deviceDate == null || date.before(deviceDate)) {
            0L
        } else {
            date.time - deviceDate.time
        }
        return time
    }

    // The transit's arrival time wins; otherwise the later of the base date and the computed date.
    private fun resolveDate(time: Long): BkDeviceDate? {
        // With neither a transit nor a baseDate, this converted date, possibly null, is returned
        // as is.
        var bkDeviceDate: BkDeviceDate? = BuildTimeUtils.toDeviceDate(time)
        if (this.transit != null) {
            bkDeviceDate = this.transit.arrivalTime
        } else if (this.baseDate != null) {
            bkDeviceDate = if (this.baseDate!!.before(bkDeviceDate)) bkDeviceDate else this.baseDate!!
        }
        return bkDeviceDate
    }

    /**
     * Runs after the property initializers above, so cells already exists when buildCells fills
     * it; moving this block above them would make buildCells hit an uninitialized list.
     */
    init {
        this.transit = transit
        this.hasReturnTime = hasReturnTime
        this.changeDelayEnabled = changeDelayEnabled
        this.delayListener = delayListener
        this.whatsThisAction = whatsThisAction
        buildCells()
    }
}
