/*
 * Fills one habitat row with up to two values: the short expiration date of the habitat's first
 * buff, added only when that date is positive, and a buff count text that is always formatted with
 * 1.
 */
package buff;

import android.content.Context;

import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;

import app.support.DrawableIds;
import app.support.StringIds;

import massaction2.ValueCellBase;

public class BuffHabitatsCell extends ValueCellBase {

	@Override
	protected void prepare(Context context) {
		super.prepare(context);

		// A null habitat becomes an empty list, so the row then shows only the count value.
		List<HabitatBuff> buffs = habitat != null ? habitat.getBuffs() : new ArrayList<HabitatBuff>();

		if (!ArrayUtils.isEmpty(buffs)) {
			BkDeviceDate expDate = buffs.get(0).getExpirationDate();
			if (expDate != null && expDate.getTime() > 0) {
				addFirstValue(new BkValuesView.ValueItem().setIcon2(DrawableIds.buff_icon).setText2(expDate.formatShort())
						.inflateView(context));
			}
		}
		addSecondValue(new BkValuesView.ValueItem().setIcon2(DrawableIds.buff_icon)
				.setText2(context.getString(StringIds.buff_count, 1)).inflateView(context));

	}
}
