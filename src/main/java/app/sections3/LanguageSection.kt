/*
 * Lists language codes as radio rows, each with a flag and a name, and marks the row at
 * selectedIndex. Choosing a different row, either by tapping it or its radio, passes that row's
 * code to onChangeLanguageAction.
 */
package app.sections3

import android.content.Context
import app.section.Section
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.FlagResolver
import app.callback2.ResultCallback

class LanguageSection(languagesArray: Array<String>, private val selectedIndex: Int, private val onChangeLanguageAction: ResultCallback<String>): Section() {

    private val languages = languagesArray

    init {
        setSelectionListener { position -> changeLanguage(position) }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cellMain = cell as MainCell
        val language = languages[position]
        cellMain.setImageRes(FlagResolver.getLanguageIdByCode(language))
        val countryName = FlagResolver.getLanguageName(language, language)
        cellMain.setTitle(countryName)
        // The radio callback goes through the same changeLanguage as row selection, so both paths
        // ignore the row that is already selected.
        cellMain.setRadio(selectedIndex == position) { changeLanguage(position) }
        // The last row passes false; every earlier row passes true.
        cellMain.setContentVisible(position != itemCount() - 1, true)
    }

    private fun changeLanguage(position: Int){
        // Choosing the current index does nothing, so no callback fires for a language that is
        // already selected.
        if (selectedIndex != position){
            onChangeLanguageAction.onResult(languages[position])
        }
    }

    override fun getItem(position: Int): Any? {
        return Section.NO_HEADER
    }

    override fun itemCount2(): Int {
        return languages.size
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "ChangeAllianceRelationshipSection"
    }
}
