/*
 * Supplies fixed animation timing: the frame count is the index given at construction, speed and
 * scale are 1, playback repeats, alpha is fully opaque and nothing is flipped. Only the offset
 * changes, through setPosition.
 */
package app.animation3;

import android.graphics.PointF;

import com.dorrefen.bk.animations.Animatable;

public final class TroopAnimationInfo implements Animatable.Timing {
  private final int index;
  private final PointF position;

  public TroopAnimationInfo(int index) {
    this.index = index;
    this.position = new PointF();
  }

  @Override
  public int getFrameCount() {
    return index;
  }

  @Override
  public float getSpeed() {
    return 1f;
  }

  @Override
  public boolean isRepeating() {
    return true;
  }

  @Override
  public PointF getOffset() {
    return position;
  }

  @Override
  public float getScale() {
    return 1f;
  }

  @Override
  public void reset() {
  }

  @Override
  public int getAlpha(int left, int top) {
    return 255;
  }

  @Override
  public boolean isFlipped() {
    return false;
  }

  /**
   * Updates the same PointF instance that getOffset returns, so a caller holding that point sees
   * the new coordinates.
   */
  public final void setPosition(float x, float y) {
    position.set(x, y);
  }
}
