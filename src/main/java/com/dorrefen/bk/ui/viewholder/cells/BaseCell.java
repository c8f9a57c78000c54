/*
 * Base row cell that inflates a layout chosen by the subclass and keeps its frame and content
 * views ready for reuse. createView must run before any other call. It inflates the root, finds
 * the frame and content views, and lets the subclass pad the content. It then records that padding
 * as the base that selection padding is added to, and reads the right-to-left flag. Selection
 * padding and frame margins go on the left in left-to-right layouts and on the right otherwise.
 * reset restores the backgrounds, clears the tag and the selection padding, and hides the frame.
 */
package com.dorrefen.bk.ui.viewholder.cells;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrefen.bk.ext.ResourceManager;

import app.support.CellBackgrounds;
import app.support.DimenIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

import tutorial.TutorialTag;

public abstract class BaseCell implements ICell {
  /**
   * Left, top, right and bottom content padding captured after applyPadding, so selection padding
   * is added to these values and does not pile up over repeated calls.
   */
  private final int[] basePadding = new int[4];

  protected View contentView;
  /**
   * Read once when the class loads and shared by every cell, subclasses included.
   */
  public static final int spacing = ResourceManager.getInstance().getDimensionInt(DimenIds.cellSpacing);
  protected static final int innerSpacing = ResourceManager.getInstance().getDimensionInt(DimenIds.cellInnerSpacing);
  private View rootView;
  private View frameView;

  /**
   * Set in createView; picks which side gets the frame margins and the selection padding.
   */
  protected boolean isRightToLeft;

  /**
   * Sets only the frame's start-side margin: 2 * spacing + innerSpacing when true, 0 when false.
   * With spacing 16 and innerSpacing 8 that is 40 px on the left, or on the right in a
   * right-to-left layout. Frames with any other layout param type keep their margins.
   */
  private void applyMargins(boolean contentHasLeftRightIcon) {
    int totalMargin = 0;
    if (contentHasLeftRightIcon) {
      totalMargin = (2 * spacing) + innerSpacing;
    }

    if (frameView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameView.getLayoutParams();
      lp.setMargins(isRightToLeft ? 0 : totalMargin, 0, isRightToLeft ? totalMargin : 0, 0);
      frameView.setLayoutParams(lp);
    } else if (frameView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameView.getLayoutParams();
      lp.setMargins(isRightToLeft ? 0 : totalMargin, 0, isRightToLeft ? totalMargin : 0, 0);
      frameView.setLayoutParams(lp);
    }
  }

  /**
   * Only leaf views change; the view groups on the way keep their own enabled state.
   */
  private void setChildrenEnabled(View view, final boolean enabled) {
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        setChildrenEnabled(group.getChildAt(i), enabled);
      }
    } else {
      view.setEnabled(enabled);
    }
  }

  @Override
  public void reset() {
    // Clearing the tag and restoring both backgrounds undoes setTag and setBackgroundRes from the
    // previous binding. rootView is used without a check, so createView must have run.
    rootView.setTag(null);
    if (null != this.contentView) {
      this.contentView.setBackgroundResource(CellBackgrounds.contentBackground);
    }
    if (null != this.frameView) {
      this.frameView.setBackgroundResource(CellBackgrounds.frameBackground);
    }
    this.setSelectedPadding(false);
    // Hides the frame; its margins are recomputed only when it is shown again.
    this.setContentVisible(false, false);
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    this.rootView = inflater.inflate(getLayoutId(), container, false);
    this.frameView = ViewUtils.findChildView(this.rootView, MenuIds.cellFrame);

    this.contentView = ViewUtils.findChildView(this.rootView, getContentId());
    // Runs before the padding is read, so the subclass padding becomes the base.
    this.applyPadding(this.contentView);

    basePadding[0] = contentView.getPaddingLeft();
    basePadding[1] = contentView.getPaddingTop();
    basePadding[2] = contentView.getPaddingRight();
    basePadding[3] = contentView.getPaddingBottom();

    // Read after applyPadding, so on a new cell the flag is still false while applyPadding runs.
    this.isRightToLeft = ResourceManager.getInstance().isRtl();
    return this.rootView;
  }

  public void setBackgroundRes(int backgroundRes) {
    if (null != this.contentView) {
      this.contentView.setBackgroundResource(backgroundRes);
    }
    if (null != this.frameView) {
      // The frame gets plain black rather than the given resource; reset restores its own
      // background.
      this.frameView.setBackgroundColor(Color.BLACK);
    }
  }

  public void setSelectedPadding(boolean isSelected) {
    // With spacing 16, innerSpacing 8 and a base left padding of 0, a selected left-to-right cell
    // gets 24 px of left padding; unselected, it returns to the base values.
    int selectedPadding = isSelected ? (spacing + innerSpacing) : 0;
    contentView.setPadding((isRightToLeft ? 0 : selectedPadding) + basePadding[0], basePadding[1],
      (isRightToLeft ? selectedPadding : 0) + basePadding[2], basePadding[3]);
    // The full margins are applied only when the cell is selected and the frame is showing.
    if (isSelected && frameView.getVisibility() == View.VISIBLE) applyMargins(true);
  }

  public void setContentVisible(boolean visible, boolean additionalPadding) {
    if (null != frameView) {
      // Hiding leaves the margins as they are.
      frameView.setVisibility(visible ? View.VISIBLE : View.GONE);
      if (visible) {
        applyMargins(additionalPadding);
      }
    }
  }

  protected abstract int getLayoutId();

  protected abstract int getContentId();

  public void setTag(TutorialTag tag) {
    // The tag must not be null; the root stores its name string, and reset clears it.
    rootView.setTag(tag.tagName());
  }

  public void setEnabled(boolean enabled) {
    setChildrenEnabled(rootView, enabled);
  }

  public void setOnClickListener(View.OnClickListener listener) {
    rootView.setOnClickListener(listener);
  }

  public void setClickListenerIf(boolean should, View.OnClickListener onClickListener) {
    // When should is false, the current listener is kept rather than cleared.
    if (!should) return;
    rootView.setOnClickListener(onClickListener);
  }

  public void setSelected(boolean util) {
    rootView.setSelected(util);
  }

  /**
   * Called once per createView, before the base padding is captured.
   */
  protected abstract void applyPadding(View contentView);
}
