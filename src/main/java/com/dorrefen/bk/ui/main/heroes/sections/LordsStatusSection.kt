/*
 * Shows one lord's current status as a list section: rows from a LordStatusModelList built around
 * the single model, followed by an extra footer row saying whether the lord can travel. bindCell
 * draws the footer itself and hands every other position to the parent, while bindLordStatus
 * overrides the parent's hook for drawing a status row by its LordStatus subtype. Tapping a row
 * opens the map at the status's habitat, and the image buttons on status rows pass the lord and
 * the status to the travel callback. Instances come only from create, since the constructor is
 * private.
 */
package com.dorrefen.bk.ui.main.heroes.sections

import com.dorrefen.bk.model.GameSession2
import android.content.Context
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.main.heroes.overview.AscendingSort
import com.dorrefen.bk.ui.main.heroes.overview.DescendingSort
import com.dorrefen.bk.ui.main.heroes.overview.GarrisonStatus
import com.dorrefen.bk.ui.main.heroes.overview.HabitatStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList
import com.dorrefen.bk.ui.main.heroes.overview.LordTransitStatus
import com.dorrefen.bk.ui.main.heroes.overview.ReturningStatus
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.errors.DateFormatter
import app.support.DrawableIds
import app.support.StringIds

/**
 * The parent gets a no-op detail action and travelButtonEnabled = false, but it still receives the
 * travel callback; the click helpers below reach it through the inherited onTravelButtonAction.
 */
class LordsStatusSection private constructor(
    private val lordStatusModel: LordStatusModel,
    private val travelEnabled: Boolean,
    onTravelButtonAction: (Hero, LordStatus) -> Unit,
    private val openMapAction: (PublicHabitat) -> Unit,
) : AvailableLordsListSection(
    StringIds.lordStatusHeader,
    LordStatusModelList(lordStatusModel),
    openLordDetailViewAction = {},
    onTravelButtonAction = onTravelButtonAction,
    travelButtonEnabled = false,
) {
    // Read once, when the section is built, from the session defaults; it decides whether habitat
    // point counts in subtitles are grouped with thousand separators.
    private val useThousandSeparator =
        GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews

    init {
        // The clicked index is ignored, so the action depends only on the model's status.
        setSelectionListener { i -> handleStatusClick(i) }
    }

    private fun handleStatusClick(position: Int) {
        // Statuses other than habitat, garrison and transit fall through this when with no action,
        // so tapping their rows does nothing.
        when (val status = lordStatusModel.status()) {
            is HabitatStatus -> openMapAction(status.location())
            is GarrisonStatus -> openMapAction(status.location())
            is LordTransitStatus -> openMapAction(status.habitat)
        }
    }

    // The four click helpers are identical: each sends the model's lord and the status being drawn
    // to the travel callback, and they differ only in which row type wires them.
    private fun onAttackStatusClick(lordStatusModel: LordStatusModel, status: LordStatus) {
        onTravelButtonAction(lordStatusModel.lord(), status)
    }

    private fun onHeroStatusClick(lordStatusModel: LordStatusModel, status: LordStatus) {
        onTravelButtonAction(lordStatusModel.lord(), status)
    }

    private fun onArrivalStatusClick(lordStatusModel: LordStatusModel, status: LordStatus) {
        onTravelButtonAction(lordStatusModel.lord(), status)
    }

    private fun onRecallStatusClick(lordStatusModel: LordStatusModel, status: LordStatus) {
        onTravelButtonAction(lordStatusModel.lord(), status)
    }

    override fun bindLordStatus(lordStatusModel: LordStatusModel, cell: MainCell, position: Int, context: Context?) {
        val status = lordStatusModel.status()

        // Each status type sets its own title, icon, subtitle and optional button; an unknown type
        // throws, so a new LordStatus subtype needs a branch here.
        when {
            status is AscendingSort -> {
                cell.setImageRes(DrawableIds.defaultLordIcon)
                cell.setTitleRes(context, StringIds.ascendingStatusTitle)
                val text = game.getStringFromContext(context, StringIds.travelButtonText)
                cell.setImageButton(DrawableIds.travelIcon, text) {
                    onAttackStatusClick(lordStatusModel, status)
                }
            }
            status is DescendingSort -> {
                cell.setTitleRes(context, StringIds.descendingStatusTitle)
            }
            status is HabitatStatus -> {
                status as HabitatStatus
                cell.setTitle(status.location().displayName)
                cell.setImageRes(status.location().publicType.res.iconRes())
                // Points are widened to Long for formatNumberWithOptions, which groups digits only
                // when useThousandSeparator is true.
                cell.setSubtitle(game.formatNumberWithOptions(status.location().points.toLong(), useThousandSeparator))
                val text = game.getStringFromContext(context, StringIds.travelButtonText)
                cell.setImageButton(DrawableIds.travelIcon, text) {
                    onHeroStatusClick(lordStatusModel, status)
                }
            }
            // Drawn like the habitat row, but with no travel button.
            status is GarrisonStatus -> {
                status as GarrisonStatus
                cell.setTitle(status.location().displayName)
                cell.setImageRes(status.location().publicType.res.iconRes())
                cell.setSubtitle(game.formatNumberWithOptions(status.location().points.toLong(), useThousandSeparator))
            }
            status is LordTransitStatus -> {
                status as LordTransitStatus
                cell.setTitle(status.habitat.displayName)
                cell.setImageRes(status.habitat.publicType.res.iconRes())
                // isHeroSpeedUpEnabled comes from the parent; when it is false, the transit row
                // shows no button at all.
                if (isHeroSpeedUpEnabled) {
                    val text = game.getStringFromContext(context, StringIds.speedUpButtonText)
                    cell.setImageButton(DrawableIds.speedUpIcon, text) {
                        onArrivalStatusClick(
                            lordStatusModel,
                            status
                        )
                    }
                }
                // With a null context, the time part becomes an empty string, but the short
                // arrival date is still passed to the format.
                val timeFormatted =
                    context?.let { DateFormatter.format(it, status.arrivalDate) } ?: ""
                val text = game.getFormattedStringFromContext(
                    context, StringIds.arrivalTimeFormat, status.arrivalDate.formatShort(), timeFormatted
                )
                cell.setSubtitle(text)
                // The row is marked selected while the lord is in transit; the returning branch
                // does the same.
                selectItem(position)
            }
            status is ReturningStatus -> {
                status as ReturningStatus
                cell.setTitleRes(context, StringIds.returningStatusTitle)
                cell.setImageRes(DrawableIds.defaultLordIcon)
                if (isHeroSpeedUpEnabled) {
                    val text = game.getStringFromContext(context, StringIds.speedUpButtonText)
                    cell.setImageButton(DrawableIds.speedUpIcon, text) {
                        onRecallStatusClick(
                            lordStatusModel,
                            status
                        )
                    }
                }
                val timeFormatted =
                    context?.let { DateFormatter.format(it, status.arrivalDate) } ?: ""
                val text = game.getFormattedStringFromContext(
                    context, StringIds.arrivalTimeFormat, status.arrivalDate.formatShort(), timeFormatted
                )
                cell.setSubtitle(text)
                selectItem(position)
            }
            else -> {
                throw DumbDeveloperException("Unsupported status: $status")
            }
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // The extra last row tells whether the lord can travel
        if (position == itemCount2() - 1) {
            // The footer is taken to be a MainCell; any other cell type throws ClassCastException
            // here.
            val bottomCell = cell as MainCell
            bottomCell.setSubtitleMultiRes(
                context, if (travelEnabled) {
                    StringIds.travelEnabledText
                }
                else {
                    StringIds.travelDisabledText
                }
            )
        } else {
            super.bindCell(cell, position, context)
        }
    }

    // The footer's item is a string resource id chosen from travelEnabled, matching the bound
    // footer text. Other indices are delegated to the parent.
    override fun getItem(position: Int): Any? {
        return if (position == itemCount2() - 1) {
            if (travelEnabled) {
                StringIds.travelEnabledText
            } else {
                StringIds.travelDisabledText
            }
        } else super.getItem(position)
    }

    override fun itemCount2(): Int {
        // Adds the footer row. If the parent reports n rows, positions 0 to n-1 belong to the
        // parent and position n is the footer, which bindCell and getItem both detect as
        // itemCount2() - 1.
        return super.itemCount2() + 1
    }

    override fun sectionName(): String {
        return "LordsStatusSection"
    }

    companion object {
        /**
         * This is the only way to build the section, since the constructor is private.
         */
        fun create(
            lordStatusModel: LordStatusModel,
            travelEnabled: Boolean,
            onTravelButtonAction: (Hero, LordStatus) -> Unit,
            openMapAction: (PublicHabitat) -> Unit
        ): LordsStatusSection {
            return LordsStatusSection(
                lordStatusModel = lordStatusModel,
                travelEnabled = travelEnabled,
                onTravelButtonAction = onTravelButtonAction,
                openMapAction = openMapAction
            )
        }
    }

}
