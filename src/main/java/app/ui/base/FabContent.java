/*
 * Wraps one inflated floating action button view together with a slot number, a click callback and
 * an icon resource. The constructor inflates the layout without attaching it, subscribes a
 * throttled click stream that calls whatever callback is current, and applies the icon. The later
 * setters restyle, show or hide the view depending on whether it is a FloatingActionButton or a
 * FloatingActionMenu. dispose drops the view and ends the click subscription, so afterwards
 * getView returns null and the setters change nothing on screen.
 */
package app.ui.base;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import app.callback2.Action;
import app.support.ColorRes;
import app.support.LayoutIds;
import app.view.rx.ViewUtils;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import rxutil.DisposableUtils;
import io.reactivex.disposables.CompositeDisposable;
import app.log.Logger;
import tutorial.TutorialTag;

public class FabContent {
  private final int id;
  private Action callback;
  private View view;
  /**
   * Starts at -1 so that the first setIcon call with any other value passes the equality check in
   * setIcon and is applied.
   */
  private int iconRes = -1;
  private final CompositeDisposable subscriptions;

  /**
   * The shorter constructors delegate to the full one, filling in the default fab layout, an empty
   * description, or both.
   */
  public FabContent(int slot, Action call, int iconRes, LayoutInflater inflater, ViewGroup parent) {
    this(slot, call, iconRes, LayoutIds.fab_default, inflater, parent, "");
  }

  public FabContent(
      int slot,
      Action call,
      int iconRes,
      LayoutInflater inflater,
      ViewGroup parent,
      String description) {
    this(slot, call, iconRes, LayoutIds.fab_default, inflater, parent, description);
  }

  public FabContent(
      int slot, Action call, int iconRes, int layoutId, LayoutInflater inflater, ViewGroup parent) {
    this(slot, call, iconRes, layoutId, inflater, parent, "");
  }

  public FabContent(
      int slot, Action call, int iconRes, int layoutId, LayoutInflater inflater, ViewGroup parent, String description) {
    this.id = slot;
    this.callback = call;
    // attachToRoot is false: the parent only supplies layout params, and the view is added to a
    // container later, for example by SectionAdapter.refreshFabs.
    this.view = inflater.inflate(layoutId, parent, false);
    // Only slot 2 is tagged, with the tutorial start tag name.
    if(this.id == 2){
      this.view.setTag(TutorialTag.of(ViewTag.FAB_START).tagName());
    }
    this.view.setContentDescription(description);
    this.subscriptions = new CompositeDisposable();
    // throttleFirst lets the first click through and drops further clicks for one second, so a
    // quick double tap runs the callback once. Stream errors go to logError rather than being
    // raised to RxJava's default handler.
    this.subscriptions.add(
            ViewUtils.clicks(this.view)
                    .throttleFirst(1L, TimeUnit.SECONDS)
                    .subscribe(this::onTick, FabContent::logError));
    // A value of 0 means no icon. Any other value differs from the initial -1, so setIcon applies
    // it.
    if (iconRes != 0) {
      this.setIcon(iconRes);
    }
  }

  /**
   * Reads the callback at each click, so setCallback changes the behaviour without resubscribing.
   * A null callback makes clicks do nothing.
   */
  private void onTick(final Unit tick) {
    if (this.callback != null) {
      this.callback.call();
    }
  }

  private static void logError(final Throwable throwable) {
    Logger.tag("FabHolder").error(throwable);
  }

  public View getView() {
    return this.view;
  }

  int getSlot() {
    return id;
  }

  /**
   * Called by FabRegistry when this holder is replaced or when all holders are disposed. Clearing
   * the view makes the null-guarded setters below do nothing from then on.
   */
  public void dispose() {
    view = null;
    DisposableUtils.dispose(subscriptions);
  }

  void setCallback(Action callback) {
    this.callback = callback;
  }

  /**
   * Asking again for the icon already set returns early and skips reloading the image. For other
   * view types, or after dispose, only the field changes.
   */
  public void setIcon(@DrawableRes int icon) {
    if (this.iconRes == icon) {
      return;
    }
    this.iconRes = icon;
    if (this.view instanceof FloatingActionButton) {
      ((FloatingActionButton) this.view).setImageResource(this.iconRes);
    }
    if (this.view instanceof FloatingActionMenu) {
      ((FloatingActionMenu) this.view).getMenuIconView().setImageResource(this.iconRes);
    }
  }

  /**
   * Only a FloatingActionButton is restyled. The flag picks the selected or unselected colour for
   * both the background tint and the ripple.
   */
  public void setTinted(boolean selected) {
    if (this.view instanceof FloatingActionButton) {
      FloatingActionButton fab = ((FloatingActionButton) this.view);
      fab.setBackgroundTintList(
          ColorStateList.valueOf(
              ContextCompat.getColor(
                  fab.getContext(), selected ? ColorRes.fab_selected : ColorRes.fab_unselected)));
      fab.setRippleColor(
          ContextCompat.getColor(
              fab.getContext(), selected ? ColorRes.fab_ripple_selected : ColorRes.fab_ripple_unselected));
    }
  }

  public void setVisible(boolean visible) {
    if (this.view instanceof FloatingActionButton) {
      final FloatingActionButton fab = ((FloatingActionButton) this.view);
      // Acts only when the visibility actually changes (a button still hiding is shown again).
      if (visible && fab.isOrWillBeHidden()) {
        fab.show();
      } else if (!visible && fab.isOrWillBeShown()) {
        fab.hide();
      }
    }
    if (this.view instanceof FloatingActionMenu) {
      FloatingActionMenu fab = ((FloatingActionMenu) this.view);
      // Hiding the menu button alone leaves the menu, clickable over its whole area, on the list.
      fab.setVisibility(visible ? View.VISIBLE : View.GONE);
      if (visible) {
        fab.showMenuButton(false);
      } else {
        fab.hideMenuButton(false);
      }
    }
  }

  /**
   * A disabled button stays visible, at half opacity, but does not react to taps.
   */
  public void setEnabled(boolean enabled) {
    // The null check covers a holder that has already been disposed.
    if (this.view != null) {
      this.view.setEnabled(enabled);
      this.view.setAlpha(enabled ? 1f : 0.5f);
    }
  }

  public void setDescription(final CharSequence description) {
    if (this.view != null) {
      this.view.setContentDescription(description);
    }
  }
}
