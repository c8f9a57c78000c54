/*
 * RecyclerView adapter that shows an ordered SectionList as one flat list of rows. Each adapter
 * position is mapped to its section, and to its index inside that section, by walking the sections
 * and summing their itemCount. View types and binding are delegated to the section, and holders
 * are built through CellFactory. setSections swaps in new sections and dispatches a DiffUtil diff
 * against the old ones. Row refreshes requested by sections go through RecyclerView.post, so
 * notifyItemChanged runs later rather than inside the current call.
 */
package app.ui.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.errors.BooleanUtils;
import org.greenrobot.eventbus.EventBus;
import app.section.CellFactory;
import app.section.CellHolder;
import app.section.Section;
import app.support.GameSession;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import app.log.Logger;
import tutorial.TutorialTag;

public class ResultSink extends RecyclerView.Adapter<CellHolder> {
  private final SectionList sections;
  private Activity activity;
  /**
   * Taken from the application context. Here it is only checked for null, as one condition for
   * dispatching the diff in setSections.
   */
  private final GameSession imageCache;
  private RecyclerView recyclerView;

  public ResultSink(Activity activity) {
    this.sections = new SectionList();
    this.activity = activity;
    this.imageCache = GameSession.from(this.activity.getApplicationContext());
  }

  void updateSection(final Section section) {
    Logger.tag("RecyclerViewAdapter").log("updateCellsForSection section: " + section.toString());
    // offset is the first adapter position of the section, matched by sectionId. For a
    // non-selectable section with a header, the header row is skipped. Example: such a section
    // starts at 10 and has 5 items, so rows 11 to 14 are notified. If it were selectable, rows 10
    // to 14 would be.
    int offset = this.sectionOffset(section);
    if (offset != -1) {
      final int end = offset + section.itemCount();
      offset += BooleanUtils.toInt(!section.isSelectable() && section.hasHeader());
      for (int cellPos = offset; cellPos < end; ++cellPos) {
        int finalCellPos = cellPos;
        if (this.recyclerView != null) {
          // Without an attached recycler view, nothing is queued.
          this.recyclerView.post(() -> notifyChangedLater(finalCellPos));
        }
      }
    }
  }

  private void notifyChangedLater(int position){
    this.notifyChangedAt(position);
  }

  /**
   * Example: with sections of 3 and 4 items, index 5 falls in the second section (range 3 to 6).
   * Index 7 matches no section and returns null.
   */
  private Section cellAt(final int index) {
    int offset = 0;
    for (int i = 0; i < this.sections.size(); ++i) {
      final Section section = this.sections.getSection(i);
      final int size = offset + section.itemCount();
      if (index >= offset && index < size) {
        return section;
      }
      offset = size;
    }
    return null;
  }

  /**
   * Same walk as cellAt, but returns the index inside the section. With sections of 3 and 4 items,
   * index 5 gives 2, and an index past the end gives -1.
   */
  private int indexInSection(final int index) {
    int offset = 0;
    for (int i = 0; i < this.sections.size(); ++i) {
      final Section section = this.sections.getSection(i);
      final int size = offset + section.itemCount();
      if (index >= offset && index < size) {
        return index - offset;
      }
      offset = size;
    }
    return -1;
  }

  @Override
  public int getItemViewType(int position) {
    // resolve section first
    Section section = cellAt(position);
    // Relies on position being below getItemCount, since cellAt returns null past the end.
    return section.itemViewType(indexInSection(position));
  }

  @Override
  public final CellHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // resolve cell type from the view type
    ICell cell = CellFactory.createCell(viewType);
    // prepare view
    final LayoutInflater inflater =
        LayoutInflater.from(this.activity == null ? parent.getContext() : this.activity);
    View view = cell.createView(inflater, parent);
    // created holder
    return new CellHolder(cell, view);
  }

  @Override
  public void onBindViewHolder(CellHolder holder, int position) {
    // Passes the activity, which is null after the adapter has been detached.
    cellAt(position).bindHolder(holder, indexInSection(position), activity);
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
    // Re-registers each section on its event bus. onDetachedFromRecyclerView undoes this.
    this.sections.attachAll();
  }

  @Override
  public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    this.recyclerView = null;
    this.activity = null;
    this.sections.detachAll();
  }

  @Override
  public void onViewRecycled(@NonNull final CellHolder holder) {
    this.recycleCell(holder);
  }

  public void recycleCell(final CellHolder holder) {
    super.onViewRecycled(holder);
    // A holder with no adapter position gives -1. That matches no section in cellAt, so nothing is
    // unselected.
    final int index = holder.getAdapterPosition();
    // Only the recycled row's own section stops ticking it, at the row's item index (after the header).
    final Section section2 = cellAt(index);
    if (section2 != null) {
      // Example: in a section with a header, the row at section index 3 unselects item 2.
      section2.unselectItem(indexInSection(index) - BooleanUtils.toInt(section2.hasHeader()));
    }
  }

  private void notifyChangedAt(int index){
    this.notifyItemChanged(index);
  }

  private static void refreshCell(ResultSink sink, Section section, int index) {
    sink.notifyCellAt(section, index);
  }

  /**
   * offset grows only for sections that do not match. Each row position is offset, plus one if the
   * section has a header, plus the item index. Example: a first section of 4 items, then the
   * target section with a header: item 0 maps to position 5.
   */
  private void notifyCellAt(final Section section, final int... ii) {
    int offset = 0;
    int i = 0;
    while (i < this.sections.size()) {
      final Section inner = this.sections.getSection(i);
      if (inner.equals(section)) {
        for (final int in : ii) {
          final int index = offset + BooleanUtils.toInt(inner.hasHeader()) + in;
          if (this.recyclerView != null) {
            this.recyclerView.post(() -> this.notifyChangedAt(index));
          }
        }
      } else {
        offset += inner.itemCount();
      }
      ++i;
    }
  }

  public int getItemCount() {
    return this.sections.getItemCount();
  }

  @Override
  public long getItemId(final int position) {
    // Uses the position as a section index, not a row position. It returns that section's
    // sectionId, or the default id once the index passes the number of sections.
    return this.sections.getSection(position) == null
        ? super.getItemId(position)
        : this.sections.getSection(position).sectionId();
  }

  void clearSections() {
    this.sections.clear();
  }

  public void setSections(final Section... sections) {
    // Old sections are unregistered from the default EventBus before the list is replaced.
    for (final Section section : this.sections) {
      if (EventBus.getDefault().isRegistered(section)) {
        EventBus.getDefault().unregister(section);
      }
    }
    // Takes a snapshot of the current sections before clearing them, so the diff can compare old
    // against new.
    final SectionList oldSections = new SectionList();
    oldSections.addAll(this.sections);
    this.sections.clear();
    for (final Section section2 : sections) {
      // Null sections and sections with no items are dropped, so they never take up rows.
      if (section2 != null && section2.itemCount() > 0) {
        this.registerSection(section2);
        this.sections.addSection(section2);
      }
    }
    // The diff is only dispatched while a recycler view is attached. Any exception it raises is
    // logged and not rethrown.
    if (this.recyclerView != null && this.imageCache != null) {
      try {
        DiffUtil.calculateDiff(new RecyclerDiffCallback(oldSections, this.sections)).dispatchUpdatesTo(this);
      } catch (Exception e) {
        Logger.tag("RecyclerViewAdapter").error(e);
      }
    }
  }

  protected void scheduleRefresh() {
    if(this.recyclerView != null) {
      this.recyclerView.post(this::notifyDataSetChanged);
    }
  }

  private void registerSection(Section section){
    // A click reported by a section refreshes that row through notifyCellAt.
    section.setItemClickListener((s, i) -> refreshCell(this,s,i));
  }

  public SectionList getSections() {
    return this.sections;
  }

  /**
   * Checks every row position and compares the sectionId of the row's section. The first row that
   * matches is the section's start, and -1 means the section is not in the list.
   */
  int sectionOffset(final Section section) {
    for (int offset = 0; offset < this.getItemCount(); ++offset) {
      if (this.cellAt(offset).sectionId() == section.sectionId()) {
        return offset;
      }
    }
    return -1;
  }

  /**
   * The first section whose indexOfItem finds the tag name wins. The result is that section's
   * start position plus the index it returned.
   */
  int positionOf(TutorialTag tag) {
    for (int i = 0; i < this.sections.size(); ++i) {
      Section section = this.sections.getSection(i);
      int offset = section.indexOfItem(tag.tagName());
      if (offset != -1) {
        return this.sectionOffset(section) + offset;
      }
    }
    return -1;
  }
}
