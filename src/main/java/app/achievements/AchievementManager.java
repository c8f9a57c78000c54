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
   * Maps achievementId to its definition; stays empty until setProvider loads the definitions.
   */
  private Map achievementsById = new HashMap();
  private AchievementHandler provider;
  private AchievementHandler.AchievementListener listener;
  /**
   * Tracked counts, created with a default of 0 and cleared after every check pass.
   */
  private final DefaultValueMap cache = new DefaultValueMap(0);
  private final AchievementEvaluator evaluator;

  public AchievementManager(Session session) {
    this.evaluator = new AchievementEvaluator(session, this);
  }

  private void loadDefinitions() {
    InputStream stream = null;
    try {
      String str = "achievements.plist";
      stream = ResourceManager.getInstance().getAssets().open(str);
      // Binary plist; a root that is not an array leaves the map empty. Any failure is rethrown
      // unchecked.
      NSObject localNSObject1 = BinaryPropertyListParser.parse(stream);
      Map map = new HashMap();

      if ((localNSObject1 instanceof NSArray)) {
	NSObject[] arrayOfNSObject = ((NSArray)localNSObject1).getArray();
	int i = arrayOfNSObject.length;
	for (int j = 0; j < i; ++j) {
	  NSObject localNSObject3 = arrayOfNSObject[j];
	  BkGameAchievementEvent localGameAchievementEvent = GalvoDex.extractFrom(localNSObject3).into(new BkGameAchievementEvent());
	  // With a duplicate achievementId, the later entry replaces the earlier one.
	  map.put(localGameAchievementEvent.achievementId, localGameAchievementEvent);
	}
      }

      // Swapped in only after a full parse, so a failure keeps the previous definitions.
      this.achievementsById = map;
      return;
    } catch (Exception localException) {
      throw new RuntimeException("could not load gamecircle definition file", localException);
    } finally {
      // Runs on success and failure; stream is still null if open failed.
      CloseableUtils.closeQuietly(stream);
    }
  }

  public void reportUnlock(GoogleAchievementHandler paramGoogleAchievementHandler, ResultCallback paramResultCallback) {
    if ((this.provider != null) && (this.provider.isAvailable()))
      this.provider.unlock(paramGoogleAchievementHandler, paramResultCallback);
  }

  public void checkAchievements(GoogleAchievementHandler paramGoogleAchievementHandler) {
    if ((this.provider != null) && (this.provider.isAvailable())) {
      Iterator localIterator = this.achievementsById.values().iterator();
      while (localIterator.hasNext()) {
	BkGameAchievementEvent localGameAchievementEvent = (BkGameAchievementEvent)localIterator.next();
	// Completed achievements are skipped. Any progress update is reported, not only completion.
	if ((!localGameAchievementEvent.isCompleted) && (this.evaluator.evaluate(localGameAchievementEvent))) {
	  this.provider.reportAchievement(localGameAchievementEvent, paramGoogleAchievementHandler);
	}
      }
      // Clearing after the pass stops the same counts from being added to progress twice.
      clearCache();
    }
  }

  public void setProvider(AchievementHandler provider) {
    // A null provider is ignored. Each call reloads the definitions, which resets all stored
    // progress.
    if (provider != null) {
      this.provider = provider;
      provider.setListener(new TrackerListener(this));
      if (listener != null) {
        provider.setListener(listener);
      }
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

  public void showAchievements(BkBaseActivity paramBkBaseActivity, GoogleAchievementHandler paramGoogleAchievementHandler) {
    if ((this.provider != null) && (this.provider.isAvailable()))
      this.provider.showAchievements(paramBkBaseActivity, paramGoogleAchievementHandler);
  }

  public int getCount(String key) {
    return ((Integer)this.cache.get(key)).intValue();
  }

  public void clearCache() {
    this.cache.clear();
  }
}
