/*
 * Renders a selectable list of discussions. Each one is bound into a MainCell with its title,
 * last-entry date and a read or unread icon, while selection and click handling come from
 * SelectableListSection.
 */
package app.discussion;

import android.content.Context;

import app.callback2.ResultCallback;

import app.errors.DateFormatter;
import app.sections.base.SelectableListSection;
import app.support.DrawableIds;

import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

public class DiscussionListSection extends SelectableListSection {
	public DiscussionListSection(List items, Set selection, ResultCallback selectionChanged, ResultCallback onClick) {
		super(items, selection, selectionChanged, onClick);
	}

	@Override
	public String sectionName() {
		return "DiscussionListSection";
	}

	@Override
	public Class cellClass(int index) {
		return MainCell.class;
	}

	@Override
	protected void bindItem(ICell cell, Object item, boolean isSelected, Context context, boolean buttonsDisabled) {
		bindDiscussion(cell, (Discussion) item, isSelected, context, buttonsDisabled);
	}

	/**
	 * The flag passed as buttonsDisabled arrives here as bindingEvents and goes to
	 * setContentVisible; without a Context the date subtitle is an empty string.
	 */
	protected void bindDiscussion(ICell cell, Discussion discussion, boolean isSelected, Context context, boolean bindingEvents) {
		MainCell mainCell = (MainCell) cell;
		mainCell.setContentVisible(bindingEvents, true);
		mainCell.setTitle(discussion.getTitle());
		mainCell.setSubtitle(context != null ? DateFormatter.format(context, discussion.getLastEntryDate()) :"");
		mainCell.setImageRes(discussion.isUnread() ? DrawableIds.discussion_unread : DrawableIds.discussion_read);
		mainCell.setSelected(isSelected);
	}
}
