/*
 * Turns a ThreadCollection into the rows of a short list section. There are up to five rows:
 * thread rows plus an optional final "show more" row, or a single empty-state row. The rows live
 * in the items list, and every row-level call (binding, values, clicks) is delegated by position
 * to an Item implementation, so items must match what itemCount2 reports. removeThreads drops rows
 * and collection entries together, and the refresh menu is offered only when the section is
 * collapsible and has a refresh action.
 */
package forum;

import android.content.Context;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import app.section.Section;
import app.sections.base.BaseListSection;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringKeys;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.ThreadCollection;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collapsible 'summary' section for latest threads.
 */
public class ForumThreadCollapsedSection extends BaseListSection {

    /**
     * Show at most 5 items.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * The complete discussion. Can be used for deletion
     */
    private final ThreadCollection discussion;

    /**
     * Together with onRefresh, decides whether getMenuConfig offers a menu at all.
     */
    private final boolean collapsible;

    private final Action onRefresh;

    /**
     * Returned by getSectionTitle. It is separate from the collection title passed to the
     * superclass, which removeThreads keeps updated.
     */
    private final String sectionTitle;

    public ForumThreadCollapsedSection(String sectionTitle, int itemsCount,
                                       ThreadCollection collection,
                                       boolean collapsible,
                                       ResultCallback<Object> onThreadSelected,
                                       Action onRefresh,
                                       Action onMoreClicked,
                                       ResultCallback<Boolean> resultCallback) {
        super(collection.getTitle(), null, resultCallback);

        discussion = collection;
        this.onRefresh = onRefresh;
        this.sectionTitle = sectionTitle;
        this.collapsible = collapsible;


        if (collection.isEmpty()) {
            items.add(new EmptyItem());
        } else {

            // one slot is kept for the "more" item when there are more than 5 threads
            int show = Math.min(collection.size(), 5) - BooleanUtils.toInt(itemsCount > 5);
            for (int i = 0; i < show; i++) {
                AllianceForumThread topic = (AllianceForumThread) collection.getThread(i);
                items.add(new ThreadItem(topic, itemsCount, onThreadSelected));
            }

            if (itemsCount > 5) {
                items.add(new MoreItem(itemsCount, onMoreClicked));
            }
        }

        // Clicks are routed by position to the matching Item, so each row type decides what a tap
        // does.
        setItemClickListener(this::onItemClicked);
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        // Only the refresh entry is handled; any other entry is reported as not handled by
        // returning false.
        if (menuItem.getItemId() == MenuIds.REFRESH) {
            onRefresh.call();
            return true;
        }

        return false;
    }

    /**
     * Removes each id from the collection and refreshes the title, then keeps only rows whose
     * thread id is not in ids. Rows are not refilled from the remaining threads, and the more row
     * keeps its original count. The empty and more rows report an empty id, so they stay unless
     * ids contains an empty string.
     */
    public void removeThreads(String[] ids) {
        for (String id : ids) {
            discussion.removeThread(id);
        }
        super.updateTitle(discussion.getTitle());

        List<Item> oldItems = new ArrayList<>(items);
        items = new ArrayList<>();
        for (Item item : oldItems) {
            if (!ArrayUtils.contains(ids, item.getThreadId())) {
                items.add(item);
            }
        }
        // Only a fully empty list gets the placeholder; if just the more row remains, no empty row
        // is added.
        if (items.isEmpty()) {
            items.add(new EmptyItem());
        }
    }

    private void onItemClicked(int pos) {
        Item item = items.get(pos);
        item.onSelect();
    }

    @Override
    public void bindCell(ICell cell, int position, @Nullable Context context) {
        items.get(position).bindCell(cell, position, context);
    }

    @Override
    public Class cellClass(int row) {
        return MainCell.class;
    }

    @Override
    public Object getItem(int row) {
        Item item = items.get(row);
        return item.getValue();
    }

    @Override
    protected String getSectionTitle() {
        return sectionTitle;
    }

    @Override
    public String sectionName() {
        return "ForumThreadCollapsedSection";
    }

    @Override
    protected MenuConfig getMenuConfig() {
        // Returning null means the section shows no menu.
        if (collapsible && onRefresh != null) {
            return new MenuConfig(MenuResources.X, this::onMenuItemSelected);
        } else {
            return null;
        }
    }

    @Override
    public int itemCount2() {
        return items.size();
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Selectability depends only on whether the collection is empty, not on the row type. An
        // empty row added by removeThreads while threads remain is selectable, but its onSelect
        // does nothing.
        return !discussion.isEmpty();
    }

    private interface Item {
        Object getValue();

        void bindCell(ICell cell, int position, @Nullable Context context);

        String getThreadId();

        void onSelect();
    }

    private static class ThreadItem implements Item {
        private final AllianceForumThread thread;
        private final int count;
        private final ResultCallback<Object> onThreadSelected;

        ThreadItem(AllianceForumThread thread, int count, ResultCallback<Object> onThreadSelected) {
            this.thread = thread;
            this.count = count;
            this.onThreadSelected = onThreadSelected;
        }

        @Override
        public void bindCell(ICell cell, int position, @Nullable Context context) {
            MainCell mainCell = (MainCell) cell;
            mainCell.setTitle(thread.getTopic());
            mainCell.setSubtitle(context != null ? DateFormatter.formatDate(context, thread.getLastMessageDate()) : "");
            // A closed thread shows the locked icon even when unread; unread only takes priority
            // over read.
            int resId = thread.isClosed() ? DrawableIds.LOCKED : thread.isUnread() ? DrawableIds.UNREAD : DrawableIds.READ;
            mainCell.setImageRes(resId);
            // With count 3, positions 0 and 1 pass true and position 2 passes false. When count
            // exceeds the rows shown, as with 12, every thread row passes true.
            mainCell.setContentVisible(position < (count - 1), true);
        }

        @Override
        public Object getValue() {
            return thread;
        }

        @Override
        public String getThreadId() {
            return thread.getId();
        }

        @Override
        public void onSelect() {
            onThreadSelected.accept(thread);
        }
    }

    private static class EmptyItem implements Item {
        @Override
        public Object getValue() {
            // A string key rather than a thread, so getItem callers cannot assume every value is a
            // thread.
            return StringKeys.NO_THREADS;
        }

        @Override
        public String getThreadId() {
            // The empty id keeps this row through removeThreads.
            return "";
        }

        @Override
        public void onSelect() {
            // do nothing
        }

        @Override
        public void bindCell(ICell cell, int position, @Nullable Context context) {
            MainCell mainCell = (MainCell) cell;
            mainCell.setSubtitleRes(context, StringKeys.NO_THREADS);
        }
    }

    private static class MoreItem implements Item {

        private final Action onMoreClicked;
        private final int count;

        MoreItem(int count, Action onMoreClicked) {
            this.count = count;
            this.onMoreClicked = onMoreClicked;
        }

        @Override
        public Object getValue() {
            // The more row gives the NO_HEADER marker as its value instead of a thread.
            return Section.NO_HEADER;
        }

        @Override
        public String getThreadId() {
            return "";
        }

        @Override
        public void onSelect() {
            onMoreClicked.call();
        }

        @Override
        public void bindCell(ICell cell, int position, @Nullable Context context) {
            MainCell mainCell = (MainCell) cell;
            // count - 4 is the number of threads beyond the four thread rows shown: itemsCount 12
            // shows 8.
            String format = ResourceManager.getInstance().getFormattedStringFromContext(context, StringKeys.SHOW_MORE, count - 4);
            mainCell.setSubtitle(format);
            mainCell.setSelectedPadding(true);
        }
    }
}
