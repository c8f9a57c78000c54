/*
 * Adapts the selectable list to game resources, supplying each item's icon and name and the
 * donation goal filtering header. Items are cast to GameResource, so any other element in
 * allValues throws ClassCastException when its image or detail is requested.
 */
package app.sections3

import android.content.Context
import app.selection.SelectableListSection
import app.support.StringIds
import com.dorrefen.bk.model.server.GameResource

class DonationGoalsFilteringSection(
    allValues: List<*>,
    chosenValues: Set<*>,
    footerText: String,
    listener: SelectableListSection.SelectionListener,
) : SelectableListSection(allValues, chosenValues, footerText, listener) {

    override fun getItemImage(o: Any) = getResourceId(o as GameResource)

    override fun getItemDetail(context: Context?, o: Any) =
        getResourceName(context, o as GameResource)

    protected fun getResourceId(value: GameResource) = value.getIconId()

    /**
     * Uses the context-based name when a context is given and falls back to the no-argument
     * getName otherwise.
     */
    protected fun getResourceName(context: Context?, value: GameResource): String? = if (context != null) value.getName(context) else value.getName()

    override fun headerResId() = StringIds.donationGoalsFilteringHeader

    override fun sectionName() = "DonationGoalsFilteringSection"
}
