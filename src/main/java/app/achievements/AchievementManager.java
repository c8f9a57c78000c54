/*
 * Holds the achievement definitions and the backend provider, and runs evaluation passes over
 * them. setProvider must come first: it installs the provider, wires the listeners and loads the
 * definitions. Each public operation does nothing unless a provider is set and reports itself
 * available. checkAchievements hands each unfinished definition to the evaluator. The evaluator
 * updates the definition in place and reads counts back through getCount, and the count cache is
 * emptied after each pass.
 */
package app.achievements;

import app.callback2.ResultCallback;
import com.dorrefen.regionmap.CloseableUtils;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dorrefen.bk.account.google.GoogleAchievementHandler;
import com.dorrefen.bk.achievement.BkGameAchievementEvent;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.util.collections.DefaultValueMap;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galvodex.GalvoDex;

public class AchievementManager {
  /**
   * Definitions keyed by achievementId; replaced wholesale on each load, so progress stored in the
   * old events is dropped.
   */
  private Map achievementsById = new HashMap();
  private AchievementHandler provider;
  private AchievementHandler.AchievementListener listener;
  /**
   * Counts read by the evaluator through getCount and emptied after every check pass.
   */
  private final DefaultValueMap cache = new DefaultValueMap(0);
  private final AchievementEvaluator evaluator;

  public AchievementManager(Session session) {
    this.evaluator = new AchievementEvaluator(session, this);
  }

  private void loadDefinitions() {
    InputStream stream = null;
    try {
      String fileName = "achievements.plist";
      stream = ResourceManager.getInstance().getAssets().open(fileName);
      NSObject root = BinaryPropertyListParser.parse(stream);
      Map map = new HashMap();

      // Only an array root yields definitions; any other root leaves the map empty, and an entry
      // with a repeated achievementId replaces the earlier one.
      if ((root instanceof NSArray)) {
	NSObject[] entries = ((NSArray)root).getArray();
	int entryCount = entries.length;
	for (int j = 0; j < entryCount; ++j) {
	  NSObject entry = entries[j];
	  BkGameAchievementEvent event = GalvoDex.extractFrom(entry).into(new BkGameAchievementEvent());
	  map.put(event.achievementId, event);
	}
      }

      this.achievementsById = map;
      return;
    } catch (Exception exception) {
      throw new RuntimeException("could not load gamecircle definition file", exception);
    } finally {
      CloseableUtils.closeQuietly(stream);
    }
  }

  public void reportUnlock(GoogleAchievementHandler achievementHandler, ResultCallback callback) {
    if ((this.provider != null) && (this.provider.isAvailable()))
      this.provider.unlock(achievementHandler, callback);
  }

  public void checkAchievements(GoogleAchievementHandler achievementHandler) {
    if ((this.provider != null) && (this.provider.isAvailable())) {
      Iterator iterator = this.achievementsById.values().iterator();
      while (iterator.hasNext()) {
	BkGameAchievementEvent event = (BkGameAchievementEvent)iterator.next();
	// Completed events are skipped, and only events whose evaluation reported a change are sent to
	// the provider.
	if ((!event.isCompleted) && (this.evaluator.evaluate(event))) {
	  this.provider.reportAchievement(event, achievementHandler);
	}
      }
      // Counts therefore apply to a single pass.
      clearCache();
    }
  }

  public void setProvider(AchievementHandler provider) {
    if (provider != null) {
      this.provider = provider;
      // The tracker listener goes in first and is then replaced by the session listener if one was
      // set earlier.
      provider.setListener(new TrackerListener(this));
      if (listener != null) {
        provider.setListener(listener);
      }
      // Reloads definitions for every non-null provider; a null provider is ignored and the
      // current one stays.
      loadDefinitions();
    }
  }

  /**
   * The session's listener: handed to the provider now and to any provider set later.
   */
  public void setListener(AchievementHandler.AchievementListener listener) {
    this.listener = listener;
    if (provider != null) {
      provider.setListener(listener);
    }
  }

  public void showAchievements(BkBaseActivity activity, GoogleAchievementHandler achievementHandler) {
    if ((this.provider != null) && (this.provider.isAvailable()))
      this.provider.showAchievements(activity, achievementHandler);
  }

  public int getCount(String key) {
    return ((Integer)this.cache.get(key)).intValue();
  }

  public void clearCache() {
    this.cache.clear();
  }
}
