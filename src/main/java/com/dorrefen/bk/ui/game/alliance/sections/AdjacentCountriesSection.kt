/*
 * Shows the region countries as a list of cells, each titled with the country name and subtitled
 * with the name of its alliance. Items come from the countries list through an anonymous
 * ItemProvider, and selecting a row passes the country at that position to openCountryAction. A
 * country held by an alliance other than ownAlliance gets an icon for the diplomatic relation.
 * Otherwise, when showActions is set, the cell gets a merge button that responds only when
 * allowOpen is true. The secondary constructor sets these flags and the merge callback after the
 * primary init has already registered the selection listener.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.section.ItemProvider
import app.sections.base.ListSection
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils

/**
 * Alliance adjacent countries section.
 */
class AdjacentCountriesSection(
    private val countries: List<RegionCountry>,
    private val ownAlliance: OwnAlliance?,
    private val openCountryAction: (RegionCountry) -> Unit
) :
    ListSection<RegionCountry?>(object : ItemProvider<RegionCountry?> {
        /**
         * The provider reads the same list the section holds, so a row's position indexes
         * countries directly, and it returns non-null elements even though the item type is
         * nullable.
         */
        override operator fun get(position: Int): RegionCountry {
            return countries[position]
        }

        override fun size(): Int {
            return countries.size
        }
    }) {

    // With only the primary constructor, these defaults leave the merge button hidden and the
    // merge callback doing nothing.
    private var mergeCountryAction: (RegionCountry) -> Unit = {}
    private var showActions: Boolean = false
    private var allowOpen: Boolean = false

    init {
        // Init runs before the secondary constructor body, so the listener is registered whatever
        // showActions and allowOpen end up being.
        setSelectionListener { position -> openCountry(position) }
    }

    constructor(
        countries: List<RegionCountry>,
        ownAlliance: OwnAlliance?,
        showActions: Boolean,
        allowOpen: Boolean,
        openCountryAction: (RegionCountry) -> Unit,
        varMergeCountryAction: (RegionCountry) -> Unit
    ) : this(countries, ownAlliance, openCountryAction) {
        this.showActions = showActions
        this.allowOpen = allowOpen
        mergeCountryAction = varMergeCountryAction
    }

    private fun openCountry(position: Int) {
        // Reads countries by position rather than taking the bound item; both refer to the same
        // list.
        openCountryAction(countries[position])
    }

    private fun mergeCountry(country: RegionCountry) {
        mergeCountryAction(country)
    }

    protected fun bindCountryCell(cell: MainCell, country: RegionCountry?, context: Context?, position: Int) {
        // A null item leaves the cell unchanged.
        if (country == null) return
        cell.setImageRes(DrawableIds.icon_country)
        cell.setTitle(country.name)
        val alliance = country.alliance
        cell.setSubtitle(alliance?.name)
        // The else branch covers a country without an alliance, a missing ownAlliance, and a
        // country in the caller's own alliance.
        if (alliance != null && ownAlliance != null && alliance.id != ownAlliance.id) {
            cell.setRightImage(
                DiplomacyUtils.getDiplomacyTitleRes(alliance.getRelation(ownAlliance, false))
            )
        } else if (showActions) {
            // Example: with showActions true and allowOpen false, the merge icon is shown with a
            // null title and a null click action.
            val onClickListener: Action? = if (allowOpen) Action { mergeCountry(country) } else null
            val infoTitle =
                if (allowOpen) ResourceManager.getInstance().getStringFromContext(context, StringKeys.merge_country) else null
            cell.setImageButton(DrawableIds.icon_merge, infoTitle, onClickListener)
        }
    }

    override fun bindMainCell(cell: MainCell, item: RegionCountry?, context: Context?, position: Int) {
        bindCountryCell(cell, item, context, position)
    }

    override fun headerResId(): Int {
        return StringKeys.adjacent_countries
    }

    override fun sectionName(): String {
        return "AdjacentCountriesSection"
    }

}
