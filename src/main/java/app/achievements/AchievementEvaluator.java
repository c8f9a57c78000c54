/*
 * Computes progress for achievement events from the live session and from per-name counts held by
 * the AchievementManager. evaluate tries the keyPath checks in a fixed order and stops at the
 * first one that reports a change. Each check first tests a different keyPath, so at most one of
 * them can act on a given event. A check writes progress into the event's percentage in place. It
 * either raises it, adds counted steps to it, assigns it, or sets 100. evaluate then marks the
 * event completed once percentage reaches 100.
 */
package app.achievements;

import android.util.SparseIntArray;

import com.dorrefen.bk.achievement.BkGameAchievementEvent;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import game.text.StringUtils;

import java.util.Iterator;

public class AchievementEvaluator {
	private final Session game;
	/**
	 * Source of per-name counts read by the invitation and mission checks; the manager empties
	 * these counts after each check pass.
	 */
	private final AchievementManager tracker;

	AchievementEvaluator(Session session, AchievementManager tracker) {
		this.game = session;
		this.tracker = tracker;
	}

	/**
	 * Adds progress for the tracked count under the event name. For example, a predicate ending in
	 * 5 with a count of 2 adds 2 × 20 = 40 to the stored percentage. With no count, nothing
	 * changes.
	 */
	private boolean evaluateInvitations(BkGameAchievementEvent event) {
		boolean bool = false;
		if (("player.alliance.invitations".equals(event.keyPath))
				&& (this.tracker.getCount(event.name) > 0)) {
			event.percentage += this.tracker.getCount(event.name) * percentPerUnit(event.predicate);
			bool = true;
		}
		return bool;
	}

	private boolean evaluateBuildingUpgrades(BkGameAchievementEvent event) {
		boolean bool = false;
		if (!"player.buildingUpgrades".equals(event.keyPath))
			return bool;
		// The target is the text after the first '>=' in the predicate, so the predicate must
		// contain '>='. For example, '@count >= 20' gives 20, while non-numeric text gives -1,
		// which ends the check.
		int target = StringUtils.parseIntOr(event.predicate.split(">=")[1].trim(), -1);
		if (target == -1)
			return bool;
		int queuedUpgrades = 0;
		int k = 0;
		// While disconnected the queue total stays 0.
		if (this.game.isConnected()) {
			Iterator habitats = this.game.getPlayer().getHabitats2().iterator();
			while (habitats.hasNext())
				k += ((OwnedHabitat) habitats.next()).getBuildingQueue().size();
			queuedUpgrades = k;
		}
		// Progress only rises here: 5 queued upgrades against a target of 20 give 25, written back
		// only if above the stored percentage.
		float progress = (float) queuedUpgrades / target * 100.0F;
		if (progress <= event.percentage)
			return bool;
		bool = true;
		event.percentage = progress;
		return bool;
	}

	/**
	 * Returns the number at the end of the string, or -1 if there is none.
	 */
	private int extractTrailingNumber(String text) {
		return StringUtils.parseIntOr(StringUtils.findRegexGroupDefault("\\d*$", text), -1);
	}

	private boolean evaluateAllianceJoined(BkGameAchievementEvent event) {
		boolean bool = false;
		// Completes as soon as the player is in an alliance; this check has no partial progress.
		if (("player.alliance".equals(event.keyPath))
				&& (this.game.getPlayer().isInAlliance())) {
			event.percentage = 100.0F;
			bool = true;
		}
		return bool;
	}

	private boolean evaluateArtifacts(BkGameAchievementEvent event) {
		boolean bool = false;
		if (!"player.artifacts".equals(event.keyPath))
			return bool;
		int target = StringUtils.parseIntOr(event.predicate.split(">=")[1].trim(), -1);
		if (target == -1)
			return bool;
		// Same parsing and only-rising rule as building upgrades, using the artifact count; 3
		// artifacts of 4 give 75.
		float progress = (float) this.game.getPlayer().getArtifacts().size() / target * 100.0F;
		if (progress <= event.percentage)
			return bool;
		bool = true;
		event.percentage = progress;
		return bool;
	}

	private boolean evaluateHabitats(BkGameAchievementEvent event) {
		boolean bool = false;
		if (!"player.habitatArray".equals(event.keyPath))
			return bool;
		// The empty predicate completes only when the player owns no habitats; otherwise it falls
		// past the prefix tests below, none of which match it.
		if (("(@count == 0) || (SELF = nil)".equals(event.predicate))
				&& (this.game.getPlayer().getHabitats2().isEmpty())) {
			bool = true;
			event.percentage = 100.0F;
			return bool;
		}
		if (event.predicate.startsWith("@count >= ")) {
			int requiredHabitats = extractTrailingNumber(event.predicate);
			// Requires a connection and a habitat count at or above the trailing number.
			if ((requiredHabitats == -1)
					|| (!this.game.isConnected())
					|| (this.game.getPlayer().getHabitats().size() < requiredHabitats))
				return bool;
			bool = true;
			event.percentage = 100.0F;
			return bool;
		}
		// Although the predicate says '==', any habitat with points at or above the trailing
		// number completes it.
		if (event.predicate.startsWith("ANY SELF.points == ")) {
			int k = extractTrailingNumber(event.predicate);
			if (this.game.isConnected()) {
				Iterator habitats = this.game.getPlayer().getHabitats2().iterator();
				while (habitats.hasNext())
					if (((OwnedHabitat) habitats.next()).getPoints() >= k) {
						event.percentage = 100.0F;
						bool = true;
						return bool;
					}
			}
			return bool;
		}
		if (event.predicate.startsWith("@sum.knowledgeArray.@count >= ")) {
			int knowledgeCount = 0;
			int m = 0;
			if (this.game.isConnected()) {
				Iterator habitats = this.game.getPlayer().getHabitats2().iterator();
				while (habitats.hasNext())
					knowledgeCount += ((OwnedHabitat) habitats.next()).getKnowledgeIds().length;
				m = knowledgeCount;
			}
			int n = extractTrailingNumber(event.predicate);
			if (n != -1) {
				bool = true;
				// This assigns rather than raises the percentage: 3 knowledge ids against a target
				// of 12 set 25 even if more was stored, and while disconnected it sets 0.
				float progress = m * (100.0F / (n * 1.0F));
				event.percentage = progress;
				return bool;
			}
		}
		return bool;
	}

	private boolean evaluateMissions(BkGameAchievementEvent event) {
		boolean bool = false;
		if (!"player.missions".equals(event.keyPath)) {
			return bool;
		}
		// Plain mission counts accumulate like invitations; the concurrent variant below completes
		// outright once the count reaches the trailing number.
		if ((event.name.endsWith("executeMissions0")) && (this.tracker.getCount(event.name) > 0)) {
			event.percentage += this.tracker.getCount(event.name) * percentPerUnit(event.predicate);
			bool = true;
			return bool;
		}
		if ((event.name.endsWith("executeConcurrentMissions0")) && (this.tracker.getCount(event.name) >= extractTrailingNumber(event.predicate))) {
			event.percentage = 100.0F;
			bool = true;
		}
		return bool;
	}

	private boolean evaluatePlayerPoints(BkGameAchievementEvent event) {
		boolean updated = false;
		int requiredPoints;
		if (!"player".equals(event.keyPath))
			return updated;
		// Completes only when connected and the player's points reach the trailing number.
		if (event.predicate.startsWith("points >=")) {
			requiredPoints = extractTrailingNumber(event.predicate);
			if ((requiredPoints == -1) || (!this.game.isConnected())
					|| (this.game.getPlayer().getPoints() < requiredPoints))
				return updated;
			event.percentage = 100.0F;
			updated = true;
			return updated;
		}
		if (event.predicate.startsWith("numberOfUnitsAtHomeHabitat >= ")) {
			if (this.game.isConnected()) {
				int unitCount = 0;
				Iterator habitats = this.game.getPlayer().getHabitats2().iterator();
				while (habitats.hasNext()) {
					OwnedHabitat habitat = (OwnedHabitat) habitats.next();
					// Every unit count in every habitat's local groups is summed before the total
					// is compared with the trailing number.
					SparseIntArray unitCounts = habitat.getLocalUnitGroups().collectAll();
					for (int m = 0; m < unitCounts.size(); m++)
						unitCount += unitCounts.valueAt(m);
				}
				int requiredUnits = extractTrailingNumber(event.predicate);
				if ((requiredUnits != -1)
						&& (unitCount >= requiredUnits)) {
					updated = true;
					event.percentage = 100.0F;
				}
			}
		} else {
			return updated;
		}
		return updated;
	}

	/**
	 * Share of 100 per counted unit; a trailing 4 gives 25 per unit.
	 */
	private float percentPerUnit(String predicate) {
		return 100.0F / (extractTrailingNumber(predicate) * 1.0F);
	}

	private boolean evaluateRecruitments(BkGameAchievementEvent event) {
		boolean bool = false;
		if (!"player.recruitments".equals(event.keyPath))
			return bool;
		int target = StringUtils.parseIntOr(event.predicate.split(">=")[1].trim(), -1);
		if (target == -1)
			return bool;
		int queuedRecruitments = 0;
		int k = 0;
		if (this.game.isConnected()) {
			Iterator habitats = this.game.getPlayer().getHabitats2().iterator();
			while (habitats.hasNext())
				k += ((OwnedHabitat) habitats.next()).getUnitOrders().size();
			queuedRecruitments = k;
		}
		// Uses queued unit orders across all habitats, with the same parsing and only-rising rule
		// as building upgrades.
		float progress = (float) queuedRecruitments / target * 100.0F;
		if (progress <= event.percentage)
			return bool;
		bool = true;
		event.percentage = progress;
		return bool;
	}

	private boolean evaluateWorld(BkGameAchievementEvent event) {
		boolean bool = false;
		// Completes whenever the keyPath is 'world' and the session has advertisements enabled.
		if (("world".equals(event.keyPath))
				&& (this.game.isAdvertisementEnabled())) {
			event.percentage = 100.0F;
			bool = true;
		}
		return bool;
	}

	boolean evaluate(BkGameAchievementEvent event) {
		// The || chain stops at the first check returning true; because every check tests a
		// different keyPath, the order does not change the outcome.
		boolean bool = (evaluatePlayerPoints(event)) ||
				(evaluateRecruitments(event)) ||
				(evaluateBuildingUpgrades(event)) ||
				(evaluateArtifacts(event)) ||
				(evaluateHabitats(event)) ||
				(evaluateMissions(event)) ||
				(evaluateWorld(event)) ||
				(evaluateAllianceJoined(event)) ||
				(evaluateInvitations(event));
		// Set from percentage on every call, even when no check reported a change; the manager
		// skips events once this is true.
		event.isCompleted = (event.percentage >= 100.0F);
		return bool;
	}
}
