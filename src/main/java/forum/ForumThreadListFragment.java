/*
 * Lists forum threads through the shared message-list base, with a presenter that loads and
 * deletes them. newInstance stores a discussion type, which onLoadData hands to the presenter
 * before the base starts loading. Each time the list is rebuilt, the threads are sorted newest
 * first and wrapped in one ForumThreadListSection whose clicks open the thread screen. A floating
 * button starts the create-thread screen through a result launcher that exists only between
 * onCreateView and onDestroyView; an OK result triggers a reload.
 */
package forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.callback2.ResultCallback;
import app.forum.ForumThreadFragment;
import app.forum.compose.CreateForumThreadFragment;
import app.section.Section;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringKeys;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.model.server.BkServerForumThread;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.inbox.messages.base.BaseMessageListFragment;
import com.dorrefen.bk.ui.main.GameActivity;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ForumThreadListFragment extends BaseMessageListFragment<List<AllianceForumThread>,
        AllianceForumThread, BkServerForumThread, ForumThreadListPresenter, ForumThreadListView<List<AllianceForumThread>>>
        implements ForumThreadListView<List<AllianceForumThread>> {

    /**
     * Stays null until onCreateView registers it; launchCreateThread does nothing while it is
     * null.
     */
    private ActivityResultLauncher launcher = null;

    public static ForumThreadListFragment newInstance(int discussionType) {
        final Bundle args = new Bundle(1);
        // onLoadData reads the value back under this same key, so the two strings must match.
        args.putInt("discussionType", discussionType);

        ForumThreadListFragment fragment = new ForumThreadListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void launchCreateThread() {
        if (launcher != null) {
            Intent intent = ModalActivity.IntentBuilder.from(this)
                    .build(CreateForumThreadFragment.class);
            launcher.launch(intent);
        }
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater layoutInflater) {
        // The button is added and then shown under the same index, 2, so the two numbers must
        // agree.
        contentHelper.addFab(new FabContent(2, this::launchCreateThread, DrawableIds.ADD, layoutInflater, parent));
        contentHelper.setVisibleAt(2, true);
    }

    @Override
    @NonNull
    protected Section[] createSelectionActions(List items, Set selectedIds, ResultCallback listener) {
        // Refreshes the host's tab badge with the account's unread count. The host is cast to
        // GameActivity, so this fragment only works inside one.
        FragmentActivity activity = getActivity();
        if (activity != null && session != null) {
            ((GameActivity) activity).setTabCounter(getContentType(), session.session.getAccount().getUnreadCount());
        }

        // Sorts the passed list in place, so the caller's list order changes as well.
        Collections.sort(items, ForumThreadListFragment::compareThreads);

        // Thread clicks open the thread screen; selection changes go to the listener supplied by
        // the base.
        return new Section[]{new ForumThreadListSection(items, selectedIds, thread -> openThread((AllianceForumThread) thread), listener)};
    }

    @Override
    protected ForumThreadListPresenter createPresenter() {
        return new ForumThreadListPresenter(getSchedulerProvider());
    }

    /**
     * The Kotlin base's showMessages(List<?>, Set<?>) does not implement the raw
     * MessagesView.showMessages(List, Set) for javac; this override hands it on.
     */
    @Override
    public void showMessages(List messageIds, Set selectedIds) {
        super.showMessages(messageIds, selectedIds);
    }

    /** The selection's menu (shown while threads are selected), as the discussion list has it. */
    @Override
    protected int getMenuTitleId() {
        return MenuResources.menu_edit;
    }

    @Override
    protected int getMenuItemId() {
        return MenuIds.action_edit;
    }

    @Override
    protected ForumThreadListView createView() {
        return this;
    }

    protected void openThread(AllianceForumThread thread) {
        final ForumThreadFragment threadFragment = ForumThreadFragment.newInstance(thread.getId());
        openScreen(threadFragment);
    }

    @Override
    protected int getDeleteConfirmationResId() {
        return StringKeys.DELETE_CONFIRMATION;
    }

    @Override
    @NonNull
    public String getLogTag() {
        return "ForumThreadListFragment";
    }

    @Override
    protected int getClearConfirmationResId() {
        return StringKeys.CLEAR_CONFIRMATION;
    }

    @Override
    protected int getEmptyTextResId() {
        return StringKeys.EMPTY_TEXT;
    }

    /**
     * The arguments are swapped to sort by last message date, newest first: a at 10:00 and b at
     * 12:00 give a positive result, so b comes first.
     */
    private static int compareThreads(AllianceForumThread a, AllianceForumThread b) {
        return b.getLastMessageDate().compareTo(a.getLastMessageDate());
    }

    @Override
    protected void onLoadData() {
        // 1 is also the presenter's default, so a fragment without arguments lists the same
        // threads as type 1.
        int discussionType = 1;
        if (getArguments() != null) {
            discussionType = getArguments().getInt("discussionType", 1);
        }

        // Set before super.onLoadData so the load that follows filters by this type.
        if (presenter != null) {
            presenter.setDiscussionType(discussionType);
        }

        super.onLoadData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered each time a view is created and unregistered in onDestroyView, so one
        // launcher is live per view.
        launcher = registerResultLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (launcher != null) {
            launcher.unregister();
        }
    }

    private ActivityResultLauncher registerResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResult);
    }

    private void onActivityResult(ActivityResult result) {
        // Cancelled or failed results leave the list unchanged; only RESULT_OK asks the presenter
        // to reload.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (presenter != null) {
                presenter.loadConversations();
            }
        }
    }

    @Override
    protected boolean shouldShowDeleteItem() {
        // The delete entry is hidden while a selection is active and for players who cannot
        // moderate the forum.
        return !isSelectionActive() && canManageThread();
    }

    protected boolean canManageThread() {
        return canPost();
    }

    private boolean canPost() {
        // The connection check runs first, and && skips canModerateForum when it fails.
        return FragmentUtils.isSessionConnected(this.session) && this.session.session.getPlayer().canModerateForum();
    }
}
