package app.achievements;

import android.util.SparseIntArray;

import com.dorrefen.bk.achievement.BkGameAchievementEvent;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import game.text.StringUtils;

import java.util.Iterator;

/**
 * Sets completion percentages on achievement definitions from session state and tracked counts.
 * Each evaluator acts only on its own keyPath and returns true when it updated the event.
 */
public class AchievementEvaluator {
	private final Session game;
	private final AchievementManager tracker;

	AchievementEvaluator(Session paramSession, AchievementManager paramAchievementTracker) {
		this.game = paramSession;
		this.tracker = paramAchievementTracker;
	}

	private boolean evaluateInvitations(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (("player.alliance.invitations".equals(paramGameAchievementEvent.keyPath))
				&& (this.tracker.getCount(paramGameAchievementEvent.name) > 0)) {
			// Adds rather than sets: a target of 5 gives 20 per unit, so a count of 2 adds 40. The
			// manager clears counts after each pass, so only new counts are added.
			paramGameAchievementEvent.percentage += this.tracker.getCount(paramGameAchievementEvent.name) * percentPerUnit(paramGameAchievementEvent.predicate);
			bool = true;
		}
		return bool;
	}

	private boolean evaluateBuildingUpgrades(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (!"player.buildingUpgrades".equals(paramGameAchievementEvent.keyPath))
			return bool;
		// The predicate must contain ">="; a non-numeric target gives -1 and nothing changes.
		int i = StringUtils.parseIntOr(paramGameAchievementEvent.predicate.split(">=")[1].trim(), -1);
		if (i == -1)
			return bool;
		int j = 0;
		int k = 0;
		// When disconnected the count stays 0.
		if (this.game.isConnected()) {
			Iterator localIterator = this.game.getPlayer().getHabitats2().iterator();
			while (localIterator.hasNext())
				k += ((OwnedHabitat) localIterator.next()).getBuildingQueue().size();
			j = k;
		}
		// 3 queued upgrades against a target of 10 give 30.0. The value only ever rises, and it
		// can go past 100.
		float f = (float) j / i * 100.0F;
		if (f <= paramGameAchievementEvent.percentage)
			return bool;
		bool = true;
		paramGameAchievementEvent.percentage = f;
		return bool;
	}

	/**
	 * Returns the number at the end of the string, or -1 if there is none.
	 */
	private int extractTrailingNumber(String paramString) {
		// Takes the digits at the end of the string: "@count >= 12" gives 12.
		return StringUtils.parseIntOr(StringUtils.findRegexGroupDefault("\\d*$", paramString), -1);
	}

	private boolean evaluateAllianceJoined(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (("player.alliance".equals(paramGameAchievementEvent.keyPath))
				&& (this.game.getPlayer().isInAlliance())) {
			paramGameAchievementEvent.percentage = 100.0F;
			bool = true;
		}
		return bool;
	}

	private boolean evaluateArtifacts(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (!"player.artifacts".equals(paramGameAchievementEvent.keyPath))
			return bool;
		int i = StringUtils.parseIntOr(paramGameAchievementEvent.predicate.split(">=")[1].trim(), -1);
		if (i == -1)
			return bool;
		// 2 artifacts against a target of 4 give 50.0. As with upgrades, the value only rises.
		float f = (float) this.game.getPlayer().getArtifacts().size() / i * 100.0F;
		if (f <= paramGameAchievementEvent.percentage)
			return bool;
		bool = true;
		paramGameAchievementEvent.percentage = f;
		return bool;
	}

	private boolean evaluateHabitats(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (!"player.habitatArray".equals(paramGameAchievementEvent.keyPath))
			return bool;
		// The predicate must match this exact text, and completion needs zero habitats.
		if (("(@count == 0) || (SELF = nil)".equals(paramGameAchievementEvent.predicate))
				&& (this.game.getPlayer().getHabitats2().isEmpty())) {
			bool = true;
			paramGameAchievementEvent.percentage = 100.0F;
			return bool;
		}
		if (paramGameAchievementEvent.predicate.startsWith("@count >= ")) {
			int j = extractTrailingNumber(paramGameAchievementEvent.predicate);
			// Completion is all or nothing: reaching the count sets 100 with no partial progress.
			if ((j == -1)
					|| (!this.game.isConnected())
					|| (this.game.getPlayer().getHabitats().size() < j))
				return bool;
			bool = true;
			paramGameAchievementEvent.percentage = 100.0F;
			return bool;
		}
		if (paramGameAchievementEvent.predicate.startsWith("ANY SELF.points == ")) {
			int k = extractTrailingNumber(paramGameAchievementEvent.predicate);
			// One habitat at or above the points value is enough to complete it.
			if (this.game.isConnected()) {
				Iterator localIterator2 = this.game.getPlayer().getHabitats2().iterator();
				while (localIterator2.hasNext())
					if (((OwnedHabitat) localIterator2.next()).getPoints() >= k) {
						paramGameAchievementEvent.percentage = 100.0F;
						bool = true;
						return bool;
					}
			}
			return bool;
		}
		if (paramGameAchievementEvent.predicate.startsWith("@sum.knowledgeArray.@count >= ")) {
			int i = 0;
			int m = 0;
			if (this.game.isConnected()) {
				Iterator localIterator1 = this.game.getPlayer().getHabitats2().iterator();
				while (localIterator1.hasNext())
					i += ((OwnedHabitat) localIterator1.next()).getKnowledgeIds().length;
				m = i;
			}
			int n = extractTrailingNumber(paramGameAchievementEvent.predicate);
			if (n != -1) {
				bool = true;
				// Unlike the other ratios, this overwrites even when lower. 30 known against a
				// target of 60 gives 50.0. In float, a target of 0 gives Infinity, or NaN when the
				// count is also 0.
				float f = m * (100.0F / (n * 1.0F));
				paramGameAchievementEvent.percentage = f;
				return bool;
			}
		}
		return bool;
	}

	private boolean evaluateMissions(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (!"player.missions".equals(paramGameAchievementEvent.keyPath)) {
			return bool;
		}
		// Accumulates per tracked count, the same way as invitations.
		if ((paramGameAchievementEvent.name.endsWith("executeMissions0")) && (this.tracker.getCount(paramGameAchievementEvent.name) > 0)) {
			paramGameAchievementEvent.percentage += this.tracker.getCount(paramGameAchievementEvent.name) * percentPerUnit(paramGameAchievementEvent.predicate);
			bool = true;
			return bool;
		}
		// Completes once the tracked count reaches the number at the end of the predicate.
		if ((paramGameAchievementEvent.name.endsWith("executeConcurrentMissions0")) && (this.tracker.getCount(paramGameAchievementEvent.name) >= extractTrailingNumber(paramGameAchievementEvent.predicate))) {
			paramGameAchievementEvent.percentage = 100.0F;
			bool = true;
		}
		return bool;
	}

	private boolean evaluatePlayerPoints(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool1 = false;
		int requiredPoints;
		if (!"player".equals(paramGameAchievementEvent.keyPath))
			return bool1;
		if (paramGameAchievementEvent.predicate.startsWith("points >=")) {
			requiredPoints = extractTrailingNumber(paramGameAchievementEvent.predicate);
			if ((requiredPoints == -1) || (!this.game.isConnected())
					|| (this.game.getPlayer().getPoints() < requiredPoints))
				return bool1;
			paramGameAchievementEvent.percentage = 100.0F;
			bool1 = true;
			return bool1;
		}
		if (paramGameAchievementEvent.predicate.startsWith("numberOfUnitsAtHomeHabitat >= ")) {
			if (this.game.isConnected()) {
				int i = 0;
				Iterator localIterator = this.game.getPlayer().getHabitats2().iterator();
				while (localIterator.hasNext()) {
					OwnedHabitat localOwnedHabitat = (OwnedHabitat) localIterator.next();
					// Sums units of every type across all habitats.
					SparseIntArray localSparseIntArray = localOwnedHabitat.getLocalUnitGroups().collectAll();
					for (int m = 0; m < localSparseIntArray.size(); m++)
						i += localSparseIntArray.valueAt(m);
				}
				int j = extractTrailingNumber(paramGameAchievementEvent.predicate);
				if ((j != -1)
						&& (i >= j)) {
					bool1 = true;
					paramGameAchievementEvent.percentage = 100.0F;
				}
			}
		} else {
			return bool1;
		}
		return bool1;
	}

	private float percentPerUnit(String paramString) {
		// "... >= 4" gives 25.0 per unit. A trailing 0 gives Infinity, and -1 gives -100.
		return 100.0F / (extractTrailingNumber(paramString) * 1.0F);
	}

	private boolean evaluateRecruitments(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (!"player.recruitments".equals(paramGameAchievementEvent.keyPath))
			return bool;
		int i = StringUtils.parseIntOr(paramGameAchievementEvent.predicate.split(">=")[1].trim(), -1);
		if (i == -1)
			return bool;
		int j = 0;
		int k = 0;
		if (this.game.isConnected()) {
			Iterator localIterator = this.game.getPlayer().getHabitats2().iterator();
			while (localIterator.hasNext())
				k += ((OwnedHabitat) localIterator.next()).getUnitOrders().size();
			j = k;
		}
		float f = (float) j / i * 100.0F;
		if (f <= paramGameAchievementEvent.percentage)
			return bool;
		bool = true;
		paramGameAchievementEvent.percentage = f;
		return bool;
	}

	private boolean evaluateWorld(BkGameAchievementEvent paramGameAchievementEvent) {
		boolean bool = false;
		if (("world".equals(paramGameAchievementEvent.keyPath))
				&& (this.game.isAdvertisementEnabled())) {
			paramGameAchievementEvent.percentage = 100.0F;
			bool = true;
		}
		return bool;
	}

	boolean evaluate(BkGameAchievementEvent paramGameAchievementEvent) {
		// Short-circuits at the first evaluator that returns true; because each one checks its own
		// keyPath, normally only one applies.
		boolean bool = (evaluatePlayerPoints(paramGameAchievementEvent)) ||
				(evaluateRecruitments(paramGameAchievementEvent)) ||
				(evaluateBuildingUpgrades(paramGameAchievementEvent)) ||
				(evaluateArtifacts(paramGameAchievementEvent)) ||
				(evaluateHabitats(paramGameAchievementEvent)) ||
				(evaluateMissions(paramGameAchievementEvent)) ||
				(evaluateWorld(paramGameAchievementEvent)) ||
				(evaluateAllianceJoined(paramGameAchievementEvent)) ||
				(evaluateInvitations(paramGameAchievementEvent));
		// Recomputed on every call, even when no evaluator matched; anything over 100 also counts.
		paramGameAchievementEvent.isCompleted = (paramGameAchievementEvent.percentage >= 100.0F);
		return bool;
	}
}
