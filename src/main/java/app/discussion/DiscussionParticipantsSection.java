/*
 * Shows players as a list section whose checked state comes from a set of selected participant ids
 * instead of from the base section. Layout, exclusion and tap handling are inherited from
 * PlayerListSection.
 */
package app.discussion;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import app.players.PlayerListSection;
import app.section.SelectionCallback;

import com.dorrefen.bk.model.Players;

import java.util.Set;

final class DiscussionParticipantsSection extends PlayerListSection {
	private final Set selectedIds;

	private DiscussionParticipantsSection(int allianceId, SelectionCallback onChange, Players.Sorting sorting, Players players, ResultCallback onTapItem, boolean showNoAllianceSection, FormattedText noAllianceTitle, Set idsToExclude, Set selectedParticipantIds) {
		super(allianceId, false, onChange, sorting, players, onTapItem, showNoAllianceSection, noAllianceTitle, idsToExclude);
		selectedIds = selectedParticipantIds;
	}

	public static DiscussionParticipantsSection create(int allianceId, SelectionCallback onChange, Players.Sorting sorting, Players players, ResultCallback onTapItem, boolean showNoAllianceSection, FormattedText noAllianceTitle, Set idsToExclude, Set selectedParticipantIds) {
		// Returns null for an empty player list, so callers must handle a missing section.
		return players.size() > 0 ? new DiscussionParticipantsSection(allianceId, onChange, sorting, players, onTapItem, showNoAllianceSection, noAllianceTitle, idsToExclude, selectedParticipantIds ) : null;
	}

	@Override
	public String sectionName() {
		return "DiscussionParticipantsSection";
	}

	@Override
	protected boolean isSelected(int id) {
		// The id is boxed to Integer for the lookup, so the set must hold Integer ids; it is the
		// same set object the caller passed in, so later changes to it show here.
		return selectedIds.contains(id);
	}
}
