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

import massaction2.BaseMassActionCell;

/**
 * Cell for one habitat row in the buff mass action list; shows the first buff's expiry when set
 * and a fixed buff count of one.
 */
public class BuffHabitatsCell extends BaseMassActionCell {

	@Override
	protected void bindContent(Context context) {
		super.bindContent(context);

		// A missing habitat is treated as having no buffs, so only the count item is added.
		List<HabitatBuff> buffs = habitat != null ? habitat.getBuffs() : new ArrayList<HabitatBuff>();

		if (!ArrayUtils.isEmpty(buffs)) {
			BkDeviceDate expDate = buffs.get(0).getExpirationDate();
			// Zero or negative millis means no expiry is set, so no expiration item is shown.
			if (expDate != null && expDate.getMillis() > 0) {
				addExpirationItem(new BkValuesView.ValueItem().setIcon(DrawableIds.buff_icon).setText(expDate.toDisplayString())
						.build(context));
			}
		}
		addItem(new BkValuesView.ValueItem().setIcon(DrawableIds.buff_icon)
				.setText(context.getString(StringIds.buff_count, 1)).build(context));

	}
}
