package game.modifiers

import android.content.Context
import android.text.TextUtils
import app.callback2.FormattedText
import app.support.DimenIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.HabitatSorter
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.view.BkValuesView
import massaction2.ValueCellBase

class HabitatHeroCell : ValueCellBase() {
  private val formatter = ResourceManager.getInstance()

  /**
   * The description is replaced by region name and points only for sort logic 15 with a non-empty
   * region name. Otherwise the subtitle keeps the base binding's text.
   */
  fun bindHabitat(context: Context?,
                  habitat: OwnedHabitat?,
                  isSelected: Boolean,
                  orders: List<*>?,
                  resourcesList: List<*>?,
                  sortConfig: HabitatSorter.HabitatSortConfig?,
                  formattedText: FormattedText<Any?, Any?>?) {
    super.bind(context, habitat, isSelected, orders, resourcesList, formattedText)
    val regionName = this.habitat?.region?.getName()
    if (this.habitat != null && sortConfig != null && sortConfig.logic == 15 && !TextUtils.isEmpty(regionName)) {
      subtitle.text = formatter.getFormattedStringFromContext(context,
          StringIds.regionWithPoints, regionName, formatter.formatNumberWithSeparator((this.habitat?.points ?: -1).toLong()))
    }
  }

  /**
   * prepareValues always runs, but the hero icon, sized by heroIconSize, is added only when
   * context is non-null.
   */
  fun bindHero(context: Context?, hero: Hero) {
    super.prepare(context)
    if (context != null) {
      val heroSize = formatter.getDimensionInt(DimenIds.heroIconSize)
      val view = BkValuesView.ValueItem()
          .setIcon2(hero.getIconId())
          .setText2(hero.getName(context))
          .inflateView(context)
      view.setSizeInPixels(heroSize)
      addFirstValue(view)
    }
  }

  /**
   * A habitat that can't be chosen keeps its row but its check box can't be ticked.
   */
  fun setSelectable(selectable: Boolean) {
    checkBox?.isEnabled = selectable
  }
}
