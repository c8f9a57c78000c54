/*
 * A compound row that shows an icon, a title and a progress bar. The constructor inflates the
 * layout into this LinearLayout and caches the three child views. Each setter then writes straight
 * to one of them, so the setters work only once construction has finished.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

public class BkResourceAmountView extends LinearLayout {
  private ImageView icon;
  private TextView title;
  private ProgressBar progressBar;

  public BkResourceAmountView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    // With attachToRoot true, the inflated views become children of this layout, so the lookups
    // below search inside it.
    View root = LayoutInflater.from(getContext()).inflate(LayoutIds.RESOURCE_AMOUNT_VIEW, this, true);
    icon = (ImageView) ViewUtils.findChildView(root, MenuIds.RESOURCE_AMOUNT_ICON);
    title = (TextView) ViewUtils.findChildView(root, MenuIds.RESOURCE_AMOUNT_TITLE);
    progressBar = (ProgressBar) ViewUtils.findChildView(root, MenuIds.RESOURCE_AMOUNT_PROGRESS);
  }

  public void setIcon(@DrawableRes int resId) {
    ImageLoader.loadImageSafely(icon.getContext(), icon, resId);
  }

  public void setProgress(int progress) {
    progressBar.setProgress(progress);
  }

  public void setProgressColor(@ColorInt int color) {
    progressBar.setProgressTintList(ColorStateList.valueOf(color));
  }

  public void setTitle(@NonNull String title) {
    this.title.setText(title);
  }
}
