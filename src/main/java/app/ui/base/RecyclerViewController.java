/*
 * Wraps a RecyclerView and an optional fast scroller. attachTo builds a fresh ResultSink adapter
 * and linear layout manager for the fragment's activity, and the scroll and item methods forward
 * to them. Both are null until attachTo runs, so every method except getCount and getCurrentItem
 * needs it first. The layout manager logs and swallows IndexOutOfBoundsException during layout and
 * scrolling. It reports to an optional listener when a scroll stops short.
 */
package app.ui.base;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import tutorial.TutorialTag;
import ui.callbacks.ViewDestroyListener;

import com.dorrefen.bk.view.fastscroll.RecyclerFastScroller;

import app.log.Logger;

/**
 * Manages the {@link RecyclerView} and its {@link RecyclerView.Adapter} within
 * a fragment. This class provides a single point for manipulation of all of
 * the {@link RecyclerView} related components.
 */
final class RecyclerViewController implements ViewDestroyListener {
    private final RecyclerView recyclerView;
    private final RecyclerFastScroller fastScroller;
    /**
     * Replaced on every attachTo; the previous one is detached and cleared first.
     */
    private ResultSink adapter;
    private SafeLinearLayoutManager layoutManager;
    private ScrollDirectionListener itemListener;

    RecyclerViewController(RecyclerView recyclerView, RecyclerFastScroller fastScroller) {
        this.recyclerView = recyclerView;
        this.fastScroller = fastScroller;
    }

    /**
     * Only detaches and clears sections; the field keeps the old adapter until attachTo replaces
     * it.
     */
    private void detachAdapter() {
        if (adapter != null) {
            adapter.onDetachedFromRecyclerView(recyclerView);
            adapter.clearSections();
        }
    }

    void scrollToItemWithOffset(Section section, int offset) {
        adapter.notifyDataSetChanged();
        // The target is the section's start plus offset; a section starting at 5 with offset 2
        // scrolls to position 7.
        int value = adapter.sectionOffset(section);
        scrollToPosition(value + offset);
    }

    void scrollToItemOffset(final TutorialTag tag, int offset) {
        int sectionPosition = adapter.positionOf(tag);
        // -1 means the tag is not listed, so nothing scrolls; an offset of -1 means a plain scroll
        // with no pixel offset.
        if (sectionPosition != -1) {
            if (offset != -1) {
                scrollByOffset(sectionPosition, offset);
            } else {
                scrollToPosition(sectionPosition);
            }
        }
    }

    void attachTo(final FragmentUtils cx) {
        FragmentActivity activity = cx.getActivity();
        // Detaching the old adapter first means a repeated attach leaves it neither attached nor
        // holding sections.
        detachAdapter();
        this.adapter = new ResultSink(activity);
        this.layoutManager = new SafeLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A null animator makes item changes show without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
        }
    }

    static ScrollDirectionListener getItemListener(RecyclerViewController r) {
        return r.itemListener;
    }

    private void scrollByOffset(int position, int offset) {
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    protected int getCount() {
        // 0 before attachTo.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public SectionList getCurrentItem() {
        return adapter == null ? null : adapter.getSections();
    }

    @Override
    public void onDestroyView() {
        detachAdapter();
    }

    public void scrollToPosition(int position) {
        this.layoutManager.scrollToPosition(position);
    }

    interface ScrollDirectionListener {
        void onDirectionChanged(int direction);
    }

    void setItemListener(ScrollDirectionListener itemListener) {
        this.itemListener = itemListener;
    }

    void addItems(Section... items) {
        adapter.setSections(items);
    }

    public void notifyDataChanged() {
        adapter.scheduleRefresh();
    }

    void removeItem(Section section) {
        adapter.updateSection(section);
    }

    private final class SafeLinearLayoutManager extends LinearLayoutManager {

        SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                int delta = super.scrollVerticallyBy(dy, recycler, state);
                // actual is the part of dy not consumed, nonzero only when scrolling stops short,
                // e.g. at a list end: dy 30, scrolled 10, gives 20 and direction 1; a negative
                // remainder gives 2.
                int actual = dy - delta;
                if (actual != 0 && getItemListener(RecyclerViewController.this) != null) {
                    getItemListener(RecyclerViewController.this).onDirectionChanged(actual > 0 ? 1 : 2);
                }
                return delta;
            } catch (IndexOutOfBoundsException e) {
                Logger.tag("RecyclerViewManager").error(e, "IndexOutOfBoundsException in RecyclerView happens");
            }
            return 0;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler p1, RecyclerView.State p2) {
            try {
                super.onLayoutChildren(p1, p2);
            } catch (IndexOutOfBoundsException e) {
                Logger.tag("RecyclerViewManager").error(e, "IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }
}
