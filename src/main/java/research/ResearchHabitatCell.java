/*
 * Fills one habitat row on the research mass action screen with two values: the number of research
 * orders that are running or behind schedule, and the chosen research's icon with an amount of
 * one.
 */
package research;

import android.content.Context;

import com.dorrefen.bk.model.habitat.HabitatUpgradeList;
import com.dorrefen.bk.view.BkValuesView;

import app.support.ColorRes;
import app.support.DrawableIds;
import app.support.StringIds;

import massaction2.ValueCellBase;

public class ResearchHabitatCell extends ValueCellBase {
	void bindValues(Context context, int research) {
		super.prepare(context);

		HabitatUpgradeList knowledgeOrders = habitat.getKnowledgeOrders();
		// Orders that are behind schedule count as active, so 2 running and 1 behind schedule
		// gives 3.
		int activeResearches = knowledgeOrders.countActive() + knowledgeOrders.countBehindSchedule();
		// Only the second value gets this colour, depending on whether the habitat can use
		// specialization.
		int activeResearchesColor = habitat.canUseSpecialization() ? ColorRes.specialized : ColorRes.regular;

		addFirstValue(new BkValuesView.ValueItem()
				.setIcon2(DrawableIds.researchQueue)
				.setTextRes(activeResearches)
				.inflateView(context));

		addSecondValue(new BkValuesView.ValueItem()
				.setIcon2(research)
				.setText2(context.getString(StringIds.amountFormat, 1))
				.setTextColor2(activeResearchesColor)
				.inflateView(context));
	}

}
