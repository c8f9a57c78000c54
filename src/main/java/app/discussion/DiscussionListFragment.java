/*
 * Discussion list screen on top of BaseMessageListFragment, which also serves as its own list
 * view. newInstance stores the discussion type in the arguments; onLoadData reads it back and
 * hands it to the presenter as filter mode before the base load runs. Loaded discussions are
 * sorted by last activity and wrapped in a single DiscussionListSection whose click opens a
 * DiscussionDetailFragment for that discussion's id.
 */
package app.discussion;

import android.os.Bundle;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.ui.game.inbox.messages.base.BaseMessageListFragment;
import com.dorrefen.bk.ui.main.GameActivity;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DiscussionListFragment
        extends
        BaseMessageListFragment
                <   List<Discussion>,
                    Discussion,
                    BkServerDiscussion,
                    DiscussionListPresenter,
                    DiscussionListView<List<Discussion>>> implements DiscussionListView<List<Discussion>> {
    /** The key of the discussion type in the arguments. */
    public static final String ARG_DISCUSSION_TYPE = "discussionType";

    public static DiscussionListFragment newInstance(int discussionType) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_DISCUSSION_TYPE, discussionType);
        DiscussionListFragment discussionListFragment = new DiscussionListFragment();
        discussionListFragment.setArguments(args);
        return discussionListFragment;
    }

    /**
     * Sorts the passed list in place, so the caller's list is reordered too.
     */
    @Override
    protected Section[] createSelectionActions(List items,
                                       Set chosenIds,
                                       ResultCallback onCountChanged) {
        Collections.sort(items, DiscussionListFragment::compareByLastActivity);
        return new Section[]{
                new DiscussionListSection(
                        items,
                        chosenIds,
                        discussion -> openDiscussion((Discussion) discussion),
                        onCountChanged)};
    }

    @Override
    public void onItemsChanged(List response, Set chosenIds) {
        GameActivity sa = (GameActivity) getActivity();
        // Requires a GameActivity host; the tab counter gets the account's whole unread count,
        // whatever filter this list uses.
        sa.setTabCounter(getContentType(), session.session.getAccount().getUnreadCount());
        super.onItemsChanged(response, chosenIds);
    }

    /**
     * The Kotlin base's showMessages(List<?>, Set<?>) does not implement the raw
     * MessagesView.showMessages(List, Set) for javac; this override hands it on.
     */
    @Override
    public void showMessages(List messageIds, Set selectedIds) {
        super.showMessages(messageIds, selectedIds);
    }

    @Override
    protected void onLoadData() {
        int discussionType;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Type 1 is used when arguments are missing or lack the key; without a presenter the
            // filter mode stays unset, but the base load still runs.
            discussionType = getArguments().getInt(ARG_DISCUSSION_TYPE, 1);
        } else {
            discussionType = 1;
        }
        if (presenter != null) {
            DiscussionListPresenter listPresenter = presenter;
            listPresenter.setFilterMode(discussionType);
        }
        super.onLoadData();
    }

    /**
     * Compare the last activity between two discussions.
     *
     * @param one The first discussion to compare.
     * @param two The second discussion to compare.
     * @return A value that orders the discussion with the latest activity first.
     */
    private static int compareByLastActivity(Discussion one, Discussion two) {
        // The arguments are swapped to get descending order: the discussion with the later last
        // entry sorts first.
        return two.getLastEntryDate().compareTo(one.getLastEntryDate());
    }

    @Override
    protected int getDeleteConfirmationResId() {
        return StringIds.discussions_delete_confirmation;
    }

    @Override
    public String getLogTag() {
        return "DiscussionListFragment";
    }

    @Override
    protected int getClearConfirmationResId() {
        return StringIds.discussions_clear_confirmation;
    }

    @Override
    protected boolean shouldShowDeleteItem() {
        // The delete item is hidden while a selection is active.
        return !isSelectionActive();
    }

    @Override
    protected int getTitleResId() {
        return StringIds.discussions_title;
    }

    /** The selection's menu (shown while discussions are selected), as the report list has it. */
    @Override
    protected int getMenuTitleId() {
        return MenuResources.menu_edit;
    }

    @Override
    protected int getMenuItemId() {
        return MenuIds.action_edit;
    }

    @Override
    protected DiscussionListPresenter createPresenter() {
        return new DiscussionListPresenter(getSchedulerProvider());
    }

    @Override
    protected DiscussionListView createView() {
        // Returns itself because the fragment implements DiscussionListView.
        return this;
    }

    protected void openDiscussion(Discussion info) {
        openFragment(DiscussionDetailFragment.newInstance(info.getId()));
    }
}
