/*
 * Base for one block of rows in a sectioned RecyclerView list: an optional header row, the data
 * rows, and a trailing footer row, all counted by itemCount. Subclasses supply itemCount2,
 * cellClass, getItem and bindCell, working in data indexes. This class converts adapter positions
 * to those indexes, picks view types for CellFactory, and wires clicks, long clicks and ticked
 * positions to listeners. registerEventBus and unregisterEventBus bracket the section's live
 * period, and the latter also drops listeners and disposes click subscriptions.
 */
package app.section;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.errors.BooleanUtils;
import app.log.Logger;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.EventBus;
import appevents.Ticker;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import dialog.DialogArgs;

import rxutil.DisposableUtils;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.cells.EmptyCell;
import ui.cells.ToolbarCell;

import java.util.HashSet;
import java.util.Set;

public abstract class Section {

  public static final Object NO_HEADER = null;
  protected OnItemSelectedListener itemSelectedListener;
  private OnItemSelectedListener selectionListener;
  /**
   * Holds the data positions marked by selectItem. On each tick event every one of them is
   * reported to the click listener, and rebinding a position removes it.
   */
  private final Set tickSet = new HashSet();
  /**
   * Created on first use. It holds the throttled click subscriptions from bindHolder until
   * unregisterEventBus disposes them.
   */
  private CompositeDisposable subscriptions;
  private OnItemClickListener itemClickListener;
  /** A collapsed section shows only its header (and footer). */
  private boolean collapsed;

  /**
   * Uses the same precedence as headerValue: a non-zero resource id, then an image, then text. It
   * is only called when hasHeader is true, so one of them is set.
   */
  private void applyHeader(final ToolbarCell toolbarCell) {
    int header = headerResId();
    DialogArgs headerImage = headerImage();
    if (header != 0) {
      toolbarCell.setTitleRes(header);
    } else if (headerImage != null) {
      toolbarCell.bindTitle(headerImage);
    } else {
      toolbarCell.setTitle(headerText());
    }
  }

  private void addSubscription(final Disposable disposable) {
    if (subscriptions == null) {
      subscriptions = new CompositeDisposable();
    }
    subscriptions.add(disposable);
  }

  /**
   * Register to the EventBus.
   */
  public void registerEventBus() {
    EventBus eventBus = EventBus.getDefault();
    // The check makes repeated calls harmless, since EventBus rejects registering the same
    // subscriber twice.
    if (!eventBus.isRegistered(this)) {
      eventBus.register(this);
    }
  }

  /**
   * Unregister from the EventBus.
   */
  public void unregisterEventBus() {
    EventBus eventBus = EventBus.getDefault();
    if (eventBus.isRegistered(this)) {
      eventBus.unregister(this);
    }

    // The listeners are dropped together with the bus registration. notifyItemClicked checks for
    // null, so after this it does nothing.
    itemClickListener = null;
    itemSelectedListener = null;
    selectionListener = null;

    DisposableUtils.dispose(subscriptions);
  }

  protected void notifyItemClicked(int position) {
    if (itemClickListener != null) {
      itemClickListener.onItemClick(this, position);
    }
  }

  public void bindHolder(final CellHolder holder, final int position, final Context context) {
    final ICell cell = holder.cell;
    cell.reset();

    Logger.tag(sectionName()).debug("Fill data: " + this + ". For position " + position + ", " + "cell holder: " + holder);

    // Position 0 is treated as the header only when the section has one and the recycled cell is a
    // toolbar. The footer, at the last position, fails the next test and gets nothing bound beyond
    // reset.
    boolean isHeader = hasHeader() && position == 0 && cell instanceof ToolbarCell;
    if (isHeader) {
      final ToolbarCell toolbarCell = (ToolbarCell) cell;

      applyHeader(toolbarCell);

      final MenuConfig menuConfig = headerCell();
      if (menuConfig != null) {
        toolbarCell.bindMenu(menuConfig);
      }
    } else if (position < itemCount() - 1) {
      final int adjPosition = adjustedPosition(position);

      // Negative only when position 0 reaches this branch with a header but a non-toolbar cell: 0
      // minus 1 gives -1, which is logged instead of bound.
      if (adjPosition < 0) {
        IndexOutOfBoundsException exception = new IndexOutOfBoundsException("In Section class: adjustedPosition = " + adjPosition);
        Logger.tag("Section").error(exception);
      } else {
        // Both branches matter because holders are recycled. Without the null calls, a recycled
        // row would stay clickable or long-clickable from its previous binding.
        if (selectionListener != null && isItemSelectable(adjPosition)) {
          final Disposable disposable = holder.bindClick(() -> notifySelectionChanged(adjPosition));

          if (disposable != null) {
            addSubscription(disposable);
          }
        } else {
          holder.bindClick(null);
        }

        if (itemSelectedListener != null) {
          holder.bindLongClick(() -> notifyItemSelected(adjPosition));
        } else {
          holder.bindLongClick(null);
        }

        // Binding clears the tick for this data position, so a ticked row stops being reported
        // once it is rebound.
        unselectItem(adjPosition);

        bindCell(cell, adjPosition, context);
      }
    }
  }

  /**
   * Returns the number of possible items of this section including the header, footer.
   */
  public final int itemCount() {
    final int count = itemCount2();

    // A count of 0 yields 0, so an empty section shows neither header nor footer. Example: 3 items
    // with a header gives 3 + 1 + 1 = 5, and the same section collapsed gives 0 + 1 + 1 = 2.
    return count > 0 ? ((collapsed ? 0 : count) + BooleanUtils.toInt(hasHeader()) + 1) : 0;
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
  }

  public Object headerValue() {
    int header = headerResId();
    DialogArgs headerImage = headerImage();
    Object value;

    if (header != 0) {
      value = header;
    } else if (headerImage != null) {
      value = headerImage;
    } else {
      value = headerText();
    }
    return value;
  }

  protected String headerText() {
    return null;
  }

  protected int headerResId() {
    return 0;
  }

  protected DialogArgs headerImage() {
    return null;
  }

  private void notifySelectionChanged(final int position) {
    selectionListener.onItemSelected(position);
  }

  private void notifyItemSelected(final int position) {
    itemSelectedListener.onItemSelected(position);
  }

  /**
   * @param selectionListener A callback which will be called on each click on an item. The callback
   *                          will not be called when the item has been long clicked.
   */
  protected final void setSelectionListener(final OnItemSelectedListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  public void setItemClickListener(final OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public boolean isSelectable() {
    return false;
  }

  protected boolean isItemSelectable(int position) {
    return true;
  }

  /**
   * Set the given item to be checked.
   */
  protected void selectItem(int position) {
    tickSet.add(position);
  }

  public void unselectItem(int position) {
    tickSet.remove(position);
  }

  public int sectionId() {
    return this.hashCode();
  }

  public final int itemViewType(int position) {
    final boolean isHeader = hasHeader() && position == 0;
    // Example with a header and 3 items: position 0 is the toolbar, positions 1 to 3 map to data 0
    // to 2, and position 4 is the empty footer. The ids come from CellFactory.typeIdOf, so
    // createCell can rebuild the matching cell.
    final boolean isFooter = position == itemCount() - 1;
    final int viewType;

    if (isHeader) {
      viewType = CellFactory.typeIdOf(ToolbarCell.class);
    } else if (isFooter) {
      viewType = CellFactory.typeIdOf(EmptyCell.class);
    } else {
      int adjPosition = adjustedPosition(position);
      viewType = CellFactory.typeIdOf(cellClass(adjPosition));
    }

    return viewType;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull Ticker.TickEvent event) {
    if (itemClickListener != null) {
      Set<Integer> set = tickSet;
      // Runs on the main thread for each tick event. Each ticked data position is passed to the
      // click listener as is, not converted to an adapter position.
      for (int ci : set) {
        itemClickListener.onItemClick(this, ci);
      }
    }
  }

  public abstract int itemCount2();

  /**
   * Returns {@code true} if this section allows to move its items otherwise {@code false}.
   */
  public boolean canMove(final Section target, final int myPosition, final int targetPosition) {
    return true;
  }

  protected MenuConfig headerCell() {
    return null;
  }

  public abstract Object getItem(int position);

  public abstract void bindCell(ICell cell, int position, Context context);

  public abstract Class cellClass(int position);

  protected int adjustedPosition(int position) {
    return position - BooleanUtils.toInt(hasHeader());
  }

  public int findPosition(String path) {
    return -1;
  }

  public int indexOfItem(String path) {
    int pos = findPosition(path);
    // Adds one for the header, turning a data index into a position within the section. The -1
    // from findPosition, including its default, passes through unchanged.
    return pos != -1 ? pos + BooleanUtils.toInt(hasHeader()) : pos;
  }

  public boolean hasHeader() {
    return headerResId() != 0 || !TextUtils.isEmpty(headerText()) || headerImage() != null;
  }

  public abstract String sectionName();

  @NonNull @Override public String toString() {
    return "Section " + sectionName() + " with id: " + sectionId() + ". TickSet : " + tickSet + ". " +
        "Header: " + headerValue() + ". Items count: " + itemCount2() + ". ";
  }

  public interface OnItemSelectedListener {
    void onItemSelected(int index);
  }

  public interface OnItemClickListener {
    void onItemClick(Section section, int position);
  }
}
