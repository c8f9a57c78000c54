/*
 * Builds the rows of a country's info section from a list of row kinds chosen once at
 * construction. The name row is always present; a description, a favorite toggle and the resource
 * values are added depending on whether the player's alliance owns the country and whether the
 * favourite-regions feature is on. Each Section callback (count, cell class, item and bind)
 * indexes the same cellTypes list by position and delegates to that CellType entry, which reads
 * the section's fields. Name editing, the favorite checkbox, the edit button and the header menu's
 * link copying hand their results to callbacks supplied by the caller.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import app.callback2.Action
import app.callback2.ResultCallback
import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.section.Section
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.TextInputBuilder
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.AlliancePermission
import com.dorrefen.bk.util.game.DiplomacyUtils
import com.dorrefen.bk.view.BkValuesView
import game.text.StringUtils
import input.TextLimiter
import java.util.LinkedList
import ui.cells.ResourceCell

/**
 * Displays detailed information about a represented country.
 */
class CountryInfoSection(private val currentPlayer: Player2, private val country: RegionCountry,
    private val values: MutableList<BkValuesView.ValueItem>, private val minNameLength: Int,
    private val maxNameLength: Int, private val nameEditable: Boolean, private val favorite: Boolean,
    private val editNameStartAction: Action, private val changeFavoriteSelection: ResultCallback<Boolean>,
    private val editNameCompleteAction: ResultCallback<String>,
    private val copyLinkAction: ResultCallback<Any?>) :
    Section() {

    /**
     * The country counts as the player's own when its flags value equals the id of the player's
     * alliance.
     */
    private val ownCountry = country.flags == currentPlayer.alliance2.id
    /**
     * Needs both ownership and the treasurer permission in the player's alliance permission; it
     * gates both the inline name field and the edit button.
     */
    private val treasurerAccess = ownCountry && AlliancePermission.PERMISSION_TREASURER_PERMISSION.grants(
        currentPlayer.alliancePermission)
    private val cellTypes: MutableList<CellType> = LinkedList()
    /**
     * Held in a private val so that the null check in the NAME row smart-casts it for the
     * getRelation call.
     */
    private val countryAlliance: Alliance? = country.alliance
    /**
     * Written by the name validator on each edit and read by the editor action listener; it is
     * false until the first validation runs.
     */
    private var nameEmpty: Boolean = false
    /**
     * Read by buildCellTypes from init, so it must stay declared above the init block, or it would
     * still be null when the rows are built.
     */
    private val defaultValues: DefaultValues = GameSession2.getInstance().defaultValues

    /**
     * Returns true for either copy-link entry and false for any other id, so other items are
     * reported as not handled. The country entry passes the RegionCountry itself to
     * copyLinkAction, and the alliance entry passes the country's Alliance.
     */
    private fun handleMenuItem(section: CountryInfoSection, item: MenuItem): Boolean {
        val isCountryLink = item.itemId == MenuIds.copyCountryLink;
        if (isCountryLink) {
            section.copyLinkAction.onResult(country)
        } else {
            val isAllianceLink = item.itemId == MenuIds.copyAllianceLink
            if (isAllianceLink) {
                section.copyLinkAction.onResult(country.alliance);
            }
            return isAllianceLink
        }
        return true;
    }


    /**
     * Hides the alliance-link entry for a country with no alliance, so that entry is only offered
     * when there is an alliance to copy.
     */
    private fun prepareMenu(section: CountryInfoSection, menu: Menu) {
        menu.findItem(MenuIds.copyAllianceLink).isVisible = section.country.alliance != null
    }

    /**
     * Runs after the property initializers above, so ownCountry and defaultValues are already set
     * when the row list is built.
     */
    init {
        buildCellTypes()
    }

    companion object

    /**
     * Each row kind binds its cell, supplies the item for its position and names its cell class;
     * the section passes itself in so the constants can read its private fields.
     */
    private enum class CellType {

        NAME {
            // Used as the text field's validator: the input is passed through TextLimiter together
            // with the minimum name length, and whether the result is empty is stored in
            // nameEmpty. Without a context it returns an empty string, which also marks the name
            // as empty.
            private fun applyNameInput(context: Context?, section: CountryInfoSection,
                charSequence: CharSequence): CharSequence {
                val strippedName = if (context != null) {
                    TextLimiter.limit(context, charSequence, StringIds.countryNameLimit, section.minNameLength)
                } else ""
                section.nameEmpty = TextUtils.isEmpty(strippedName)
                return strippedName
            }

            // Reacts to either the IME Done action or a hardware Enter key-down. When it acts, it
            // passes the field text with whitespace normalized to editNameCompleteAction and
            // returns true to consume the event; otherwise it returns false so the default editor
            // handling goes on.
            private fun onNameEditorAction(section: CountryInfoSection, textView: TextView,
                actionId: Int, event: KeyEvent?): Boolean {
                if (section.nameEmpty && (actionId == EditorInfo.IME_ACTION_DONE || (
                        event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER))) {
                    val text = textView.text.toString()
                    section.editNameCompleteAction.onResult(
                        StringUtils.normalizeWhitespace(text))
                    return true
                }
                return false
            }

            // Chooses one of three layouts. An editable name with treasurer access gets an inline
            // text field; treasurer access alone gets a plain title plus an edit button. Without
            // treasurer access, the title is shown, with a diplomacy image of the country's
            // alliance relation to the player's alliance when the country has an alliance.
            override fun bind(cell: ICell, context: Context?, section: CountryInfoSection) {
                val mainCell: MainCell = cell as MainCell
                mainCell.setImageRes(DrawableIds.countryName)
                if (section.nameEditable && section.treasurerAccess) {
                    // The length filter and setMaxLength both use maxNameLength, which stops
                    // typing at the maximum, while the minimum length goes to the validator.
                    val editText: TextInputBuilder = TextInputBuilder().
                        addFilter(InputFilter.LengthFilter(section.maxNameLength)).
                        setImeOptions(EditorInfo.IME_ACTION_DONE).
                        setMaxLength(section.maxNameLength).
                        setText(section.country.name).
                        setValidator { charSequence -> applyNameInput(context, section,  charSequence) }.
                        setEditorActionListener { textView, actionId, event -> onNameEditorAction(section, textView, actionId, event) }
                    mainCell.setEditText(editText)
                } else {
                    mainCell.setTitle(section.country.name)
                    if (section.treasurerAccess) {
                        val title = ResourceManager.getInstance().getStringFromContext(context, StringIds.editName)
                        mainCell.setImageButton(DrawableIds.editButton, title, section.editNameStartAction)
                    } else if (section.countryAlliance != null) {
                        val diplomacyStatus = section.countryAlliance.getRelation(
                            section.currentPlayer.alliance2, false)
                        mainCell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(diplomacyStatus))
                    }
                }
            }

            // For treasurers the item joins the edit flag and the name, so the item changes when
            // either of them changes; other players get Section.NO_HEADER.
            override fun getContent(position: Int, section: CountryInfoSection): Any? {
                return if (section.treasurerAccess)
                    StringUtils.getJoinedString(section.nameEditable, section.country.name)
                else Section.NO_HEADER
            }

            override fun getCellClass(): Class<*> {
                return MainCell::class.java
            }
        },

        DESCRIPTION {
            override fun bind(cell: ICell, context: Context?, section: CountryInfoSection) {
                (cell as MainCell).setSubtitleRes(context, StringIds.countryDescription)
            }

            override fun getContent(position: Int, section: CountryInfoSection): Any? {
                return StringIds.countryDescription
            }

            override fun getCellClass(): Class<*> {
                return MainCell::class.java
            }
        },

        RESOURCES {
            override fun bind(cell: ICell, context: Context?, section: CountryInfoSection) {
                // Skipped without a context, because each value builds its view from it; views are
                // added in the order of the values list.
                if (context != null) {
                    val resourceCell: ResourceCell = cell as ResourceCell
                    for (value in section.values) {
                        resourceCell.addValue(value.createView(context))
                    }
                }
            }

            override fun getContent(position: Int, section: CountryInfoSection): Any? {
                return section.values
            }

            override fun getCellClass(): Class<*> {
                return ResourceCell::class.java
            }
        },

        FAVORITE {
            override fun bind(cell: ICell, context: Context?, section: CountryInfoSection) {
                val mainCell: MainCell = cell as MainCell
                mainCell.setTitle(ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.favoriteCountry))
                // The checkbox starts at the favorite flag given at construction and reports each
                // change to changeFavoriteSelection.
                mainCell.setCheckBox(section.favorite, section.changeFavoriteSelection)
            }

            override fun getContent(position: Int, section: CountryInfoSection): Any? {
                return StringUtils.getJoinedString(StringIds.favoriteCountry, section.favorite)
            }

            override fun getCellClass(): Class<*> {
                return MainCell::class.java
            }
        };

        abstract fun bind(cell: ICell, context: Context?, section: CountryInfoSection)
        abstract fun getContent(position: Int, section: CountryInfoSection): Any?
        abstract fun getCellClass(): Class<*>
    }

    /**
     * Rows always come in the order NAME, DESCRIPTION, FAVORITE, RESOURCES. An own country with
     * the feature on gets all four rows, while a foreign country with the feature off gets only
     * NAME.
     */
    private fun buildCellTypes() {
        cellTypes.clear()
        cellTypes.add(CellType.NAME)

        if (ownCountry) {
            cellTypes.add(CellType.DESCRIPTION)
        }
        if (defaultValues.featureFavouriteRegions) {
            cellTypes.add(CellType.FAVORITE)
        }
        if (ownCountry) {
            cellTypes.add(CellType.RESOURCES)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bind(cell, context, this)
        if (cell is BaseCell) {
            // The first argument is true for every row but the last. With four rows, positions 0
            // to 2 get true and position 3 gets false; with only the NAME row, position 0 gets
            // false. Cells that are not a BaseCell are left as bound.
            cell.setContentVisible(position < itemCount2() - 1, true)
        }
    }

    /**
     * Routes menu item clicks to handleMenuItem and menu preparation to prepareMenu, both bound to
     * this section.
     */
    override fun headerCell(): MenuConfig {
        return MenuConfig(MenuResources.countryInfo, { item: MenuItem -> handleMenuItem(this, item) },
            {menu: Menu -> prepareMenu(this, menu)});
    }

    /**
     * The position indexes cellTypes, so it must be below itemCount2; the same holds for cellClass
     * and bindCell.
     */
    override fun getItem(position: Int): Any? {
        return cellTypes[position].getContent(position, this)
    }

    override fun headerResId(): Int {
        return StringIds.countryInfoHeader
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*> {
        return cellTypes[position].getCellClass()
    }

    override fun sectionName(): String {
        return "CountryInfoSection"
    }

}
