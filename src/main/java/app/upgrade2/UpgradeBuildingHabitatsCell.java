package app.upgrade2;

import android.content.Context;

import com.dorrefen.bk.view.BkValuesView;

import app.support.ColorRes;
import app.support.DrawableIds;
import app.support.StringIds;
import massaction2.BaseMassActionCell;

/**
 * Cell that shows a habitat's queue length next to a one-step upgrade.
 */
public class UpgradeBuildingHabitatsCell extends BaseMassActionCell {

  /**
   * resourceId is the icon of the chosen building. prepare must run first, since it sets up the
   * cell before values are added.
   */
  void bind(final Context context, int resourceId) {
    super.prepare(context);

    BkValuesView.ValueItem currentLevel = new BkValuesView.ValueItem()
        .setIcon(DrawableIds.UPGRADE_ICON)
        .setText(
            context.getString(
                StringIds.BUILDING_COUNT_FORMAT,
                habitat.getBuildingQueue().size()
            )
        );

    addFirstValue(currentLevel.build(context));

    // Always shows a count of 1; only the colour shows whether the specialization can be upgraded.
    BkValuesView.ValueItem addLevel = new BkValuesView.ValueItem()
        .setIcon(resourceId)
        .setText(context.getString(StringIds.BUILDING_COUNT_FORMAT, 1))
        .setColor(
            habitat.canUpgradeSpecialization()
                ? ColorRes.ENABLED
                : ColorRes.DISABLED
        );

    addSecondValue(addLevel.build(context));
  }
}
