/*
 * Controls a list screen. inflate binds the empty label, the RecyclerView, the fast scroller and
 * the FAB container, and installs a scroll listener. setDelegate then creates the
 * RecyclerViewController through which sections, scrolling and refreshes go. inflate must
 * therefore run before setDelegate; without a recycler view no controller is made, and most calls
 * do nothing. FABs are held in a FabRegistry by slot, placed in the container in slot order by
 * refreshFabs, and the container fades in or out as the list scrolls. A tutorial target can be
 * stored and is acted on once items exist. onDestroyView releases the views, the controller and
 * the FABs.
 */
package app.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callback2.Action;
import app.section.Section;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.R;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.SwipeGestureHandler;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.view.fastscroll.RecyclerFastScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tutorial.TutorialTag;
import ui.callbacks.ViewDestroyListener;

public final class SectionAdapter implements ViewDestroyListener {
  private final FabRegistry fabs;
  private RecyclerViewController scrollHelper;
  /**
   * The tutorial target waiting to be handled. runPending clears it, so each target is handled
   * once.
   */
  private TutorialTag pendingItem;
  private Action pendingCallback;
  private SwipeGestureHandler touchHandler;
  private TextView emptyLabel;
  private RecyclerView recyclerView;
  private ViewGroup container;
  private RecyclerFastScroller fastScroller;

  public SectionAdapter() {
    this.fabs = new FabRegistry();
  }

  private void setupScrollListener() {
    if (this.recyclerView != null) {
      this.recyclerView.addOnScrollListener(
          new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
              super.onScrolled(recyclerView, dx, dy);
              // Scrolling up by 5 px or more shows the FABs, and scrolling down by 5 px or more
              // hides them. Moves between -4 and 4 change nothing, so small jitter does not toggle
              // them.
              if (dy <= -5) {
                SectionAdapter.setFabVisibleFor(SectionAdapter.this, true);
              } else if (dy >= 5) {
                SectionAdapter.setFabVisibleFor(SectionAdapter.this, false);
              }
            }
          });
    }
  }

  private static void setFabVisibleFor(SectionAdapter holder, boolean visible) {
    holder.updateFabVisibility(visible);
  }

  private boolean onTouch(final View view, final MotionEvent motionEvent) {
    if (this.touchHandler != null) {
      this.touchHandler.onTouchEvent(motionEvent);
    }
    // Returning false leaves the touch to the recycler view for scrolling and clicks. The swipe
    // handler only watches the events.
    return false;
  }

  public void setEmptyText(final String text) {
    if (this.emptyLabel != null) {
      this.emptyLabel.setText(text);
    }
  }

  private void setEmptyVisible(final boolean show) {
    if (this.emptyLabel != null) {
      this.emptyLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Showing sets the container INVISIBLE at alpha 0, fades it to 1 over 300 ms with deceleration,
   * and ends VISIBLE. Hiding fades from 1 to 0 with acceleration and ends GONE. The end listener
   * re-checks container because onDestroyView may null it during the animation.
   */
  private void animateVisibility(final boolean visible) {
    if (this.container != null) {
      final float fromAlpha = visible ? 0.0f : 1.0f;
      final float toAlpha = visible ? 1.0f : 0.0f;
      final int initialVisibility = visible ? View.INVISIBLE : View.VISIBLE;
      final int finalVisibility = visible ? View.VISIBLE : View.GONE;
      BaseInterpolator interpolator = visible ? new DecelerateInterpolator() : new AccelerateInterpolator();
      this.container.setVisibility(initialVisibility);
      this.container.setAlpha(fromAlpha);
      this.container.animate().setDuration(300L).alpha(toAlpha).setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull final Animator animation) {
              if (container != null) {
                container.setVisibility(finalVisibility);
              }
            }
          }).start();
    }
  }

  private void bindViews(final View view) {
    this.emptyLabel = (TextView) ViewUtils.findChildView(view, MenuIds.empty_text);
    this.recyclerView = (RecyclerView) ViewUtils.findChildView(view, MenuIds.recycler_view);
    this.fastScroller = (RecyclerFastScroller) ViewUtils.findChildView(view, MenuIds.fast_scroller);
    this.container = (ViewGroup) ViewUtils.findChildView(view, MenuIds.fab_container);
    this.setupScrollListener();
  }

  private void updateFabVisibility(final boolean visible) {
    // Nothing is animated unless at least one FAB is visible, so an empty container never fades
    // in. During a fade-in the container reads INVISIBLE, so a hide request is ignored then, and
    // another show request restarts the fade.
    if (this.container != null && this.hasVisibleChild()) {
      final int visibility = this.container.getVisibility();
      if (visible && visibility != View.VISIBLE) {
        this.animateVisibility(true);
      } else if (!visible && visibility == View.VISIBLE) {
        this.animateVisibility(false);
      }
    }
  }

  private boolean hasVisibleChild() {
    if (this.container == null) {
      return false;
    }
    for (int i = 0; i < this.container.getChildCount(); ++i) {
      if (this.container.getChildAt(i).getVisibility() == View.VISIBLE) {
        return true;
      }
    }
    return false;
  }

  public int getSectionCount() {
    final SectionList currentSections = getSectionList();
    return currentSections == null ? 0 : currentSections.size();
  }

  /**
   * A controller is created only if bindViews found a recycler view. Its item listener drives FAB
   * visibility.
   */
  public void setDelegate(final FragmentUtils helper) {
    this.scrollHelper =
        this.recyclerView != null
            ? new RecyclerViewController(this.recyclerView, this.fastScroller)
            : null;
    if (this.scrollHelper != null) {
      this.scrollHelper.setItemListener(this::onFabSelected);
      this.scrollHelper.attachTo(helper);
    }
  }

  private void onFabSelected(int position) {
    // The controller reports a position. Only position 2 shows the FABs; any other position hides
    // them.
    this.updateFabVisibility(position == 2);
  }

  /**
   * Collapses every section to its header when any is expanded, else expands them all again.
   */
  public void toggleSections() {
    final SectionList sections = getSectionList();
    if (sections == null || sections.size() == 0) {
      return;
    }
    boolean collapse = false;
    for (Section section : sections) {
      collapse |= !section.isCollapsed();
    }
    for (Section section : sections) {
      section.setCollapsed(collapse);
    }
    reset();
  }

  public void reset() {
    if (this.scrollHelper != null) {
      this.scrollHelper.notifyDataChanged();
    }
  }

  public void scrollToEnd() {
    if (this.fastScroller != null) {
      this.fastScroller.scheduleHideNow();
    }
    if (this.recyclerView != null && this.scrollHelper != null) {
      this.recyclerView.scrollToPosition(this.scrollHelper.getCount() - 1);
    }
  }

  public void scrollToPosition(final int index) {
    if (this.scrollHelper != null) {
      this.scrollHelper.scrollToPosition(index);
    }
  }

  public void insertCell(final Section section, final int offset) {
    if (this.scrollHelper != null) {
      this.scrollHelper.scrollToItemWithOffset(section, offset);
    }
  }

  public void scrollToTop() {
    if (this.fastScroller != null) {
      this.fastScroller.scheduleHideNow();
    }
    if (this.recyclerView != null) {
      this.recyclerView.scrollToPosition(0);
    }
  }

  /**
   * Once the items are added, the empty label reflects the count. A stored tutorial target is run
   * with offset -1, and with no items the controller is told explicitly that the data changed.
   */
  public void setSections(Section... sections) {
    if (this.scrollHelper == null) {
      return;
    }
    this.scrollHelper.addItems(sections);
    this.setEmptyVisible(this.scrollHelper.getCount() <= 0);
    this.runPending(-1);
    if (this.scrollHelper.getCount() <= 0) {
      this.scrollHelper.notifyDataChanged();
    }
  }

  public void attachTouch(final GameActivity activity, final SwipeGestureHandler.SwipeListener swipeListener) {
    this.touchHandler = new SwipeGestureHandler(activity, swipeListener);
    if (this.recyclerView != null) {
      this.recyclerView.setOnTouchListener((view, event) -> this.onTouch(view, event));
    }
  }

  void setPending(final TutorialTag item, final Action callback) {
    this.pendingItem = item;
    this.pendingCallback = callback;
    // With no items yet, the target is only stored, and setSections runs it once cells arrive.
    if (this.scrollHelper == null || this.scrollHelper.getCount() <= 0) {
      return;
    }
    // Tag names containing UNIT's name scroll with offset 20. Others pass -1, as setSections does.
    final int offset = this.pendingItem.tagName().contains(ViewTag.UNIT.name()) ? 20 : -1;
    this.runPending(offset);
  }

  private void runPending(final int offset) {
    if (this.pendingItem != null) {
      // The tag name is checked case-insensitively for "fab". A match shows the FABs and skips
      // scrolling; otherwise the FABs are hidden and the list scrolls to the item. The callback
      // runs in both cases.
      final boolean containsFab = this.pendingItem.tagName().toLowerCase(Locale.ENGLISH).contains("fab");
      this.updateFabVisibility(containsFab);
      if (!containsFab && this.scrollHelper != null) {
        this.scrollHelper.scrollToItemOffset(this.pendingItem, offset);
      }
      if (this.pendingCallback != null) {
        this.pendingCallback.call();
      }
      this.pendingItem = null;
    }
  }

  /**
   * Each call is ignored for a slot with no registered holder, and a null description keeps the
   * old one.
   */
  public void setFab(int id, @DrawableRes int icon, CharSequence description, Action call) {
    this.fabs.setFabIcon(id, icon);
    this.fabs.setFabCallback(id, call);
    this.fabs.setFabDescription(id, description);
  }

  public void updateSection(final Section section) {
    if (this.scrollHelper != null) {
      this.scrollHelper.removeItem(section);
    }
  }

  @Override
  public void onDestroyView() {
    if (this.scrollHelper != null) {
      this.scrollHelper.onDestroyView();
      this.scrollHelper = null;
    }
    if (this.container != null) {
      // The FAB views leave the container before their holders are disposed.
      this.container.removeAllViews();
    }
    this.emptyLabel = null;
    this.container = null;
    this.fastScroller = null;
    this.recyclerView = null;
    this.fabs.disposeAll();
    this.pendingItem = null;
    this.pendingCallback = null;
  }

  public void refreshFabs() {
    if (this.container != null) {
      this.container.removeAllViews();
      // Copies the holders, sorts them by ascending slot, and skips disposed holders, whose view
      // is null. Example: holders in slots 3, 1 and 2 are added as 1, 2, 3.
      final List<FabContent> fabs = new ArrayList<>(this.fabs.getHolders().values());
      Collections.sort(fabs, SectionAdapter::compareFabs);
      for (final FabContent holder : fabs) {
        View view = holder.getView();
        if (view != null) {
          this.container.addView(view);
        }
      }
    }
  }

  View inflate(final int resource, final LayoutInflater inflater, final ViewGroup parent) {
    View view = inflater.inflate(resource, parent, false);
    this.bindViews(view);
    return view;
  }

  private static int compareFabs(final FabContent a, final FabContent b) {
    return a.getSlot() - b.getSlot();
  }

  public SectionList getSectionList() {
    // Null before setDelegate has created a controller, and again after onDestroyView.
    return this.scrollHelper != null ? this.scrollHelper.getCurrentItem() : null;
  }

  public void setTinted(int id, boolean tinted) {
    this.fabs.setFabTinted(id, tinted);
  }

  public void setEnabledAt(final int id, final boolean enabled) {
    this.fabs.setFabEnabled(id, enabled);
  }

  public void setVisibleAt(final int id, final boolean selected) {
    this.fabs.setFabVisible(id, selected);
  }

  public void setCallbackAt(int fabId, final Action callback) {
    this.fabs.setFabCallback(fabId, callback);
  }

  public void setIconAt(int fabId, @DrawableRes int res) {
    this.fabs.setFabIcon(fabId, res);
  }

  /**
   * Only registers the holder; refreshFabs must run before its view appears in the container.
   */
  public void addFab(final FabContent holder) {
    this.fabs.register(holder);
  }

  public void disposeFabs() {
    this.fabs.disposeAll();
  }

  public ViewGroup getContainer() {
    return this.container;
  }

  public RecyclerFastScroller getFastScroller() {
    return this.fastScroller;
  }

  public RecyclerView.LayoutManager getLayoutManager() {
    return this.recyclerView != null ? this.recyclerView.getLayoutManager() : null;
  }

  public RecyclerView getRecyclerView() {
    return this.recyclerView;
  }

  /**
   * The "select items" menu item. A selection starts with a long press on a row of the list's
   * selectable sections (their rows then toggle on tap), so this tells the user so.
   */
  public void startSelection() {
    if (this.recyclerView != null) {
      Toast.makeText(this.recyclerView.getContext(), R.string.selectItemsHint, Toast.LENGTH_SHORT).show();
    }
  }
}
