/*
 * Client-side model of one bridge: its habitat, key, published and copied flags, battle rounds
 * keyed by list index, and a CommentInfo holding the comment and dates. update copies a server
 * response in and rebuilds every round. applyTimeShift moves the rounds when a new start is
 * picked, and formatName builds the share text required by Habitable. reset clears all fields
 * except the CommentInfo.
 */
package app.welvera;

import android.text.TextUtils;
import android.util.SparseArray;

import app.errors.DateFormatter;
import app.support.Separator;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.model.server.BkServerWelveRaEntry;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Locale;

public class WelveRaTarget implements Habitable {
  /**
   * The field is final and reset never touches it, so comment and dates survive a reset.
   */
  private final CommentInfo info = new CommentInfo();
  private PublicHabitat habitat;
  private SparseArray battleRounds;
  private boolean published;
  private String key;
  private boolean copied;

  /**
   * Keys run from 0 to n-1 in entry order, and the whole array is replaced, so local status
   * changes from before are lost.
   */
  private void buildRounds(BkServerWelveRa data) {
    List <BkServerWelveRaEntry> entries = data.getBridges();
    SparseArray tmp = new SparseArray<>(data.getBridges().size());

    for (int i = 0; i < entries.size(); i++) {
      BkServerWelveRaEntry entry = entries.get(i);
      tmp.put(i, new WelveRaBattleRound(entry, i));
    }
    this.battleRounds = tmp;
  }

  public void reset() {
    habitat = null;
    battleRounds = null;
    published = false;
    key = null;
    copied = false;
  }

  /**
   * Returns true only when some round reports hasChanges; a null or empty array gives false.
   */
  boolean hasAnyBattleRound() {
    if (battleRounds != null) {
      for (int i = 0; i < battleRounds.size(); i++) {
        WelveRaBattleRound battleRound =
            (WelveRaBattleRound) battleRounds.valueAt(i);
        if (battleRound != null && battleRound.hasChanges()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The server's next battle date wins. When it is null the habitat's own date is used, which
   * needs a habitat to be set.
   */
  BkDeviceDate getStartDate() {
    BkDeviceDate startDate = null;
    if (info.getNextBattleDate() != null) {
      startDate = info.getNextBattleDate();
    }
    if (startDate == null) {
      startDate = habitat.getNextBattleDate();
    }
    return startDate;
  }

  @Override
  public String formatName(Worlds worldInformation) {
    ResourceManager res = ResourceManager.getInstance();
    StringBuilder builder = new StringBuilder();
    // The preference defaults to true, so the type line, coordinates link and start date line are
    // added unless it is turned off.
    boolean enhanced = res.getDefaultPreferences()
        .getBoolean("isExtendedLinkEnabled", true);
    if (enhanced) {
      String rawType =
          res.getStringWithArgs(habitat.getPublicType().res.infoTextRes(),
              habitat.getDisplayName());
      builder.append(rawType).append(Separator.LINE).append(res.getString(
          StringIds.tf)).append(
              "://coordinates?").append(habitat.getMapX()).append(',').append(
              habitat
                  .getMapY()).append('&').append(worldInformation
                      .getSelectedWorld().name).append(
                          Separator.LINE);
    }
    // Locale.US keeps the digits ASCII; the result is <scheme>://bridge?<habitat id>&<key>&<world
    // id>, for example with habitat id 123.
    String id = String.format(Locale.US, "%s://bridge?%d&%s&%s",
        res.getString(StringIds.tf), habitat.getId2(), this.key,
        worldInformation.getSelectedWorld().id);

    builder.append(id).append(Separator.LINE);
    if (enhanced) {
      BkDeviceDate date = getStartDate();
      if (date != null) {
        String dt = DateFormatter.format(null, date);
        builder.append(res.getStringWithArgs(StringIds.lh, dt));
      }
    }
    return builder.toString();
  }

  public void update(BkServerWelveRa data) {
    // A key that is already set, for example one from a shared link, is never overwritten by the
    // server.
    if (this.key == null) {
      key = data.key;
    }

    // The published flag always takes the server value, unlike the key.
    published = data.published;

    // Without welveRaInfo, the previous comment and dates stay in place.
    if (data.welveRaInfo != null) {
      info.setCustomStartDate(data.welveRaInfo.customStartDate);
      info.setNextBattleDate(data.welveRaInfo.nextBattleDate);
      info.setCommentText(data.welveRaInfo.commentText);
      info.setCommentChangeTime(data.welveRaInfo.commentChangeDate);
      info.setCommentPlayerId(data.welveRaInfo.commentPlayerId);
      info.setCommentPlayerNick(data.welveRaInfo.commentPlayerNick);
    }

    // Rounds are rebuilt on every update, even when welveRaInfo is null.
    buildRounds(data);
  }

  public void setKey(String key) {
    // A null or empty key is ignored and the current key stays.
    if (!TextUtils.isEmpty(key)) {
      this.key = key;
    }
  }

  void applyTimeShift(BkDeviceDate customTime) {
    // The old start is the custom start when present, otherwise the next battle date; with
    // neither, nothing moves.
    BkDeviceDate oldStart = (info.getCustomStartDate() != null ? info
        .getCustomStartDate() : info.getNextBattleDate());

    // move every round by the distance between the old and the new start
    if (battleRounds != null && oldStart != null) {
      // For example, an old start of 10:00 and a new one of 12:00 give 7,200,000 ms, added to
      // every round.
      long delta = customTime.getTime() - oldStart.getTime();
      for (int i = 0; i < battleRounds.size(); i++) {
        // get(i) works here because buildRounds keys the rounds 0 to n-1.
        WelveRaBattleRound round =
            (WelveRaBattleRound) battleRounds.get(i);
        round.shiftDate(delta);
      }
    }
  }

  public SparseArray getBattleRounds() {
    return battleRounds;
  }

  public PublicHabitat getHabitat() {
    return habitat;
  }

  public String getKey() {
    return key;
  }

  CommentInfo getInfo() {
    return info;
  }

  boolean isPublished() {
    return published;
  }

  /**
   * The session must be non-null; ownership is checked against the player's habitat list.
   */
  boolean canAccessHabitat(GameSession session) {
    return (session.isConnected() && session.getPlayer().getHabitats2()
        .containsHabitat(habitat));
  }

  public void setHabitat(PublicHabitat habitat) {
    this.habitat = habitat;
  }

  void setCopied(boolean copied) {
    this.copied = copied;
  }

  void setPublished(boolean published) {
    this.published = published;
  }

  @Override
  public String toString() {
    return "WelveRa{" + "mHabitat="
        + habitat + ", mBattleRounds=" + battleRounds + ", mHasPublished="
        + published + ", mKey='"
        + key + '\'' + ", mHasCopied=" + copied + '}';
  }

  /**
   * Holds the server's comment fields plus the custom start date and next battle date.
   */
  public static class CommentInfo {
    private BkDeviceDate commentChangeTime;
    /**
     * The next battle date lives in the field commentChangeTime, through setNextBattleDate and
     * getNextBattleDate. The comment's change time is the separate long commentChangeTimeValue.
     */
    private BkDeviceDate customStartDate;

    private long                         commentChangeTimeValue;
    private String                       commentText;
    private String                       commentPlayerNick;
    private int                          commentPlayerId;

    public long getCommentChangeTime() {
      return commentChangeTimeValue;
    }

    public int getCommentPlayerId() {
      return commentPlayerId;
    }

    public String getCommentPlayerNick() {
      return commentPlayerNick;
    }

    public String getCommentText() {
      return commentText;
    }

    BkDeviceDate getCustomStartDate() {
      return customStartDate;
    }

    public BkDeviceDate getNextBattleDate() {
      return commentChangeTime;
    }

    public void setCommentChangeTime(long value) {
      this.commentChangeTimeValue = value;
    }

    public void setCommentPlayerId(int value) {
      this.commentPlayerId = value;
    }

    public void setCommentPlayerNick(String value) {
      this.commentPlayerNick = value;
    }

    public void setCommentText(String text) {
      this.commentText = text;
    }

    void setCustomStartDate(BkDeviceDate date) {
      this.customStartDate = date;
    }

    public void setNextBattleDate(BkDeviceDate nextBattleDate) {
      this.commentChangeTime = nextBattleDate;
    }
  }

}
