/*
 * Defines the four lord quality levels with priorities 1 to 4, and looks them up by lowercase id
 * or by priority.
 */
package game.modifiers

import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import java.util.Locale

data class LordsQuality(val priority: Int, val id: String, val nameResId: Int, val drawable: Int) {

  companion object {
    @JvmStatic
    val qualities = listOf(LordsQuality(1, "common", StringIds.qualityCommon, DrawableIds.qualityCommonIcon),
        LordsQuality(2, "rare", StringIds.qualityRare, DrawableIds.qualityRareIcon),
        LordsQuality(3, "epic", StringIds.qualityEpic, DrawableIds.qualityEpicIcon),
        LordsQuality(4, "legendary", StringIds.qualityLegendary, DrawableIds.qualityLegendaryIcon))

    @JvmStatic
    fun nextPriority(lordsQualityPriority: Int): Int {
      // Priority 4 is the highest in qualities, so 3 gives 4, while 4 or more throws. Lower values
      // are not checked, so 0 gives 1.
      if (lordsQualityPriority >= 4)
        throw DumbDeveloperException("Highest Piece priority can't have next level. priority = $lordsQualityPriority")
      return lordsQualityPriority + 1
    }

    fun findByName(qualityName: String?): LordsQuality? {
      qualityName ?: return null
      // Lowercasing with an English locale lets "Epic" match "epic" whatever the device locale.
      val formattedQualityName = qualityName.lowercase(Locale.ENGLISH)
      // An unknown name returns null, as a null name does.
      return this.qualities.find { it.id == formattedQualityName }
    }

    fun findByPriority(qualityPriority: Int?): LordsQuality? {
      qualityPriority ?: return null
      // A null priority or a priority outside 1 to 4 returns null.
      return this.qualities.find { it.priority == qualityPriority }
    }
  }
}
