/*
 * Fills one habitat row of the mass-upgrade list with two values. The first is the length of the
 * habitat's building queue. The second is a count of one with the given building icon, colored
 * enabled or disabled by whether the habitat's specialization can be upgraded.
 */
package app.upgrade2;

import android.content.Context;

import com.dorrefen.bk.view.BkValuesView;

import app.support.ColorRes;
import app.support.DrawableIds;
import app.support.StringIds;
import massaction2.ValueCellBase;

public class UpgradeBuildingHabitatsCell extends ValueCellBase {

  void bind(final Context context, int resourceId) {
    super.prepare(context);

    BkValuesView.ValueItem currentLevel = new BkValuesView.ValueItem()
        .setIcon2(DrawableIds.UPGRADE_ICON)
        .setText2(
            context.getString(
                StringIds.BUILDING_COUNT_FORMAT,
                habitat.getBuildingQueue().size()
            )
        );

    // The queue count goes in the first slot and the single added building in the second, so a
    // queue of 3 shows 3, then 1.
    addFirstValue(currentLevel.inflateView(context));

    BkValuesView.ValueItem addLevel = new BkValuesView.ValueItem()
        .setIcon2(resourceId)
        .setText2(context.getString(StringIds.BUILDING_COUNT_FORMAT, 1))
        .setTextColor2(
            habitat.canUpgradeSpecialization()
                ? ColorRes.ENABLED
                : ColorRes.DISABLED
        );

    addSecondValue(addLevel.inflateView(context));
  }
}
