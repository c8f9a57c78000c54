/*
 * Maps a rank change to a trend drawable id: up for a positive value, down for a negative one, and
 * 0 for no change.
 */
package app.ranking;

import app.support.DrawableIds;

public final class TrendColors {

  public static final TrendColors INSTANCE = new TrendColors();

  private TrendColors() {}

  public final int trendColor(int value) {
    if (value > 0) {
      return DrawableIds.trendUp;
    } else if (value < 0) {
      return DrawableIds.trendDown;
    } else {
      return 0;
    }
  }
}
