/*
 * Shows one forum thread's posts as a list screen and passes the user's actions to the presenter
 * from createPresenter. The fragment is also that presenter's view: createView returns this, and
 * overrides such as showPostList, showTitle, setReadState and setFavoriteVisible receive its
 * updates. The thread id comes from the arguments set by newInstance, and onLoadData binds the
 * presenter to the session and that id. Post editing and thread settings run as modal activities
 * through two result launchers that are registered in onCreateView and unregistered in
 * onDestroyView; their results reload the posts or the title. A floating button in slot 2 and the
 * toolbar menu change with the title's enabled flag and the player's moderation right.
 */
package app.forum;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.game.inbox.messages.alliance.forum.settings.ForumThreadSettingsFragment;
import com.dorrefen.bk.ui.main.FragmentStackHost;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.viewholder.cells.MessageCell;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.util.List;
import java.util.Set;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.ui.base.BaseListFragment;
import app.ui.base.FabContent;
import app.ui.base.MenuConfig;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.forum.compose.CreateMessageFragment;
import app.log.Logger;
import post.ForumPostFragment;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.section.Section;
import app.errors.ClipboardHistory;
import app.ui.util.ViewUtils;

public class ForumThreadFragment extends BaseListFragment<List<ForumThreadEntry>, ForumThreadEntry, ForumThreadView, ThreadContentView>
        implements ThreadContentView {

    /**
     * Null until onViewCreated runs initListeners, and null again after onDestroyView;
     * createSelectionActions hands on whatever value it holds when it is called.
     */
    private FormattedText<ForumThreadEntry, MessageCell.MessageAction> messageActions = null;

    /**
     * Starts empty and is replaced by showTitle and by a settings result; getTitleString,
     * showLocked and openEditor read it.
     */
    private String threadTitle = "";

    private FloatingActionMenu fabMenu;
    private View.OnClickListener fabClickListener;
    private FloatingActionButton fabButton;
    /**
     * Holds the enabled flag from the last showTitle call; it picks close or reopen in the menu,
     * and while true it hides the slot 2 button.
     */
    private boolean renameEnabled;

    /**
     * Set by onSetupRecyclerView; setFavoriteVisible does nothing while this is null.
     */
    private ViewGroup container;

    private ActivityResultLauncher<Intent> editLauncher = null;
    private ActivityResultLauncher<Intent> settingsLauncher = null;

    /**
     * The id is stored under "KEY_FORUM_THREAD_ID", the same key onLoadData reads back.
     */
    public static ForumThreadFragment newInstance(final String forumThreadId) {
        final Bundle args = new Bundle();
        args.putString("KEY_FORUM_THREAD_ID", forumThreadId);

        final ForumThreadFragment fragment = new ForumThreadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMenuTitleId() {
        return MenuResources.forumThread;
    }

    @Override
    protected Section[] createSelectionActions(@NonNull List list, @NonNull Set set, ResultCallback callback) {
        // Without a connected session no sections are built, so selection offers no actions;
        // otherwise one section gets the own player id and the current messageActions.
        if (!isSessionConnected(session)) {
            return null;
        }
        int ownPlayerId = session.session.getPlayer().getId();
        return new Section[]{new ForumThreadSection(list, set, ownPlayerId, callback, messageActions)};
    }

    /**
     * True only with a connected session and a player who can moderate the forum; updateMenuItems
     * uses it for all three thread menu items.
     */
    protected boolean canManageThread() {
        return isSessionConnected(session) && session.session.getPlayer().canModerateForum();
    }

    @Override
    protected int getMenuItemId() {
        return MenuIds.threadList;
    }

    /**
     * Locked passes the locked text with enabled true; because showTitle stores what it gets, that
     * text then replaces threadTitle, and a later call with false shows the stored text.
     */
    @Override
    public void showLocked(boolean locked) {
        showTitle(locked ? ResourceManager.getInstance().getStringFromContext(getContext(), StringIds.lockedThreadTitle) : threadTitle, locked);
    }

    @Override
    public String getLogTag() {
        return "ForumThreadFragment";
    }

    @Override
    public int getTabType() {
        // The same value is used as the tab key when showPostList updates the tab counter.
        return 2;
    }

    @Override
    protected ForumThreadView createPresenter() {
        return new ForumThreadPresenter(getSchedulerProvider());
    }

    @Override
    protected ThreadContentView createView() {
        return this;
    }

    @Override
    public String getTitleString() {
        return threadTitle;
    }

    @Override
    public void onViewCreated(final @NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are set before the presenter is asked, so fabClickListener already exists if
        // setupFabMenu runs from setFavoriteVisible.
        initListeners();

        if (presenter != null) {
            presenter.updateFavoriteFeature();
        }
    }

    @Override
    protected void onLoadData() {
        String threadId = null;
        if (getArguments() != null) {
            threadId = getArguments().getString("KEY_FORUM_THREAD_ID");
        }
        // Binding needs a connected session, a presenter and a non-empty id; if any is missing
        // nothing is loaded.
        if (isSessionConnected(session) && presenter != null && threadId != null && !TextUtils.isEmpty(threadId)) {
            presenter.bind(GameSession2.getInstance().getDefaultValues(), (com.dorrefen.bk.model.GameSession) session.session, threadId);
        }
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup container, LayoutInflater inflater) {
        // Only the container is kept; setFavoriteVisible later adds the floating buttons into it.
        this.container = container;
    }

    @Override
    protected MenuConfig[] createActions() {
        // The thread menu comes first and the base class's back action second.
        MenuConfig backMenuConfig = super.createMenuAction();
        return new MenuConfig[]{
                new MenuConfig(MenuResources.forumThreadMenu, this::onThreadMenuItemSelected, this::updateMenuItems),
                backMenuConfig
        };
    }

    @Override
    public void setFavoriteVisible(final boolean favoriteVisible) {
        // True puts the two-button fab layout in slot 2 and wires it; false puts a single button
        // there that calls openReply. Any exception is logged and not rethrown, leaving the fabs
        // as they were.
        final LayoutInflater inflater = LayoutInflater.from(requireContext());
        if (container != null) {
            try {
                if (favoriteVisible) {
                    contentHelper.addFab(new FabContent(2, this::setupFabMenu, DrawableIds.fabMenuIcon, LayoutIds.forumThreadFab, inflater, container));
                    contentHelper.setVisibleAt(2, true);
                    contentHelper.refreshFabs();
                    // setupFabMenu reads the container's first child, so it is called after
                    // refreshFabs.
                    setupFabMenu();
                } else {
                    contentHelper.addFab(new FabContent(2, this::openReply, DrawableIds.refreshIcon, inflater, container));
                    contentHelper.refreshFabs();
                }
            } catch (final Exception e) {
                Logger.tag("ForumThreadFragment").e(e);
            }
        }
    }

    /** Slot 2's button, shown while the thread is open (showTitle): a post in the thread. */
    private void openReply() {
        if (presenter != null) {
            presenter.openReply();
        }
    }

    /**
     * Close and reopen both toggle the closed state, and settings and rename both open the thread
     * details; false is returned for other items or while there is no presenter.
     */
    private boolean onThreadMenuItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == MenuIds.closeThreadItem || menuItem.getItemId() == MenuIds.reopenThreadItem) {
            if (presenter != null) {
                presenter.toggleClosed();
                return true;
            }
        }

        if (menuItem.getItemId() == MenuIds.threadSettingsItem) {
            if (presenter != null) {
                presenter.showThreadDetails();
                return true;
            }
        }

        if (menuItem.getItemId() == MenuIds.renameThreadItem) {
            if (presenter != null) {
                presenter.showThreadDetails();
                return true;
            }
        }
        return false;
    }

    /**
     * Items are looked up by id and skipped if the menu lacks them: the closeThreadItem entry
     * shows when renameEnabled is false, the reopenThreadItem entry when it is true, and the
     * renameThreadItem entry also needs featureAllianceRenameThread.
     */
    private void updateMenuItems(final Menu menu) {
        final MenuItem rename = menu.findItem(MenuIds.closeThreadItem);
        final MenuItem changeTitle = menu.findItem(MenuIds.reopenThreadItem);
        final MenuItem deleteMultiple = menu.findItem(MenuIds.renameThreadItem);

        // While a selection is active, canManage is false and all three items are hidden.
        final boolean allianceWar = isSelectionActive();
        final boolean canManage = !allianceWar && canManageThread();
        if (rename != null) {
            rename.setVisible(canManage && !renameEnabled);
        }

        if (changeTitle != null) {
            changeTitle.setVisible(canManage && renameEnabled);
        }

        if (deleteMultiple != null) {
            final boolean featureEnabled = GameSession2.getInstance().getDefaultValues().featureAllianceRenameThread;
            deleteMultiple.setVisible(canManage && featureEnabled);
        }
    }

    private void initListeners() {
        messageActions = this::onMessageAction;
        fabClickListener = this::onFabClick;
    }

    private void onFabClick(final View button) {
        final int id = button.getId();
        onFabClicked(id);
    }

    @Override
    public void openEditor(String postId, int position) {
        // Nothing happens before onCreateView has registered the launcher; the bundle carries the
        // post id, the current title and the position, and the result goes to onPostChanged.
        if (editLauncher != null) {
            final Bundle bundle = ForumPostFragment.createArguments(postId, threadTitle, position);
            editLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(ForumPostFragment.class));
        }
    }

    @Override
    public void showMoreMenu() {
        // Only the confirm button acts, through onConfirmDialog to the presenter's delete; cancel
        // just closes the dialog.
        final Context context = getActivity();
        if (context != null) {
            new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.confirmDialogTitle)
                    .setPositiveButton(StringIds.confirmButton, this::onConfirmDialog)
                    .setNeutralButtonResId(StringIds.cancelButton)
                    .create(getActivity())
                    .show();
        }
    }

    @Override
    public void showPostList(@Nullable final List list, @NonNull final Set set, final int scrollIndex) {
        final FragmentActivity activity = getActivity();
        // The tab counter for tab type 2 is set to the account's unread count before the list is
        // replaced.
        if (activity != null && session != null) {
            GameActivity gameActivity = (GameActivity) activity;
            gameActivity.setTabCounter(getTabType(), session.session.getAccount().getUnreadCount());
        }
        onItemsChanged(list, set);
        // An index of -1 or less keeps the scroll position; 0 scrolls to the first post.
        if (scrollIndex > -1) {
            contentHelper.scrollToPosition(scrollIndex);
        }
    }

    @Override
    public void showThreadDetails(final String threadId) {
        // The result returns to onThreadSettingChanged, which may update the title and load the
        // thread again.
        if (settingsLauncher != null) {
            final Bundle bundle = ForumThreadSettingsFragment.createArgs(threadId);
            settingsLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(ForumThreadSettingsFragment.class));
        }
    }

    @Override
    public void showTitle(final String title, final boolean enabled) {
        threadTitle = title;
        renameEnabled = enabled;
        // Slot 2 is hidden while enabled is true and shown while it is false; after
        // showLocked(true) it is therefore hidden.
        contentHelper.setVisibleAt(2, !enabled);
        refreshTitle();
        // The toolbar menu shows close or reopen from the state just set (updateMenuItems).
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void setReadState(boolean allPostsRead) {
        // fabButton exists only after setupFabMenu found the toggle button; when all posts are
        // read, the label and icon offer mark unread, otherwise mark read.
        if (fabButton != null) {
            fabButton.setLabelText(getString(allPostsRead ? StringIds.markUnreadLabel : StringIds.markReadLabel));
            fabButton.setImageResource(allPostsRead ? DrawableIds.markUnreadIcon : DrawableIds.markReadIcon);
        }
    }

    @Override
    public void refreshPosts() {
        // The thread is gone: the screen leaves its stack, or its modal activity finishes.
        if (getParentFragment() != null) {
            popBackStackIfAdded();
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new pair of launchers is registered for each view and released in onDestroyView;
        // registration here still happens before the fragment is started, as AndroidX requires.
        editLauncher = registerEditLauncher();
        settingsLauncher = registerSettingsLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view-bound references are dropped so they do not outlive the view; onViewCreated
        // sets the listeners again for the next view.
        messageActions = null;
        fabMenu = null;
        fabClickListener = null;
        fabButton = null;
        container = null;
        if (editLauncher != null) {
            editLauncher.unregister();
        }
        if (settingsLauncher != null) {
            settingsLauncher.unregister();
        }
    }

    private void onFabClicked(final int id) {
        // Clicks are ignored while there is no presenter. The post's button (refreshButton) closes
        // the menu.
        if (presenter != null) {
            // The post button opens a reply and closes the menu without animation; the toggle
            // button flips the read state; other ids are ignored.
            if (id == MenuIds.refreshButton) {
                openReply();
                if (fabMenu != null) {
                    fabMenu.close(false);
                }
            } else if (id == MenuIds.toggleReadButton) {
                presenter.toggleRead();
            }
        }
    }

    private void setupFabMenu() {
        final ViewGroup fabLayout = contentHelper.getContainer();
        // The fab menu is taken to be the container's first child; with no container both fabMenu
        // and the buttons stay unset.
        fabMenu = fabLayout == null ? null : (FloatingActionMenu) fabLayout.getChildAt(0);
        if (fabMenu != null) {
            fabMenu.setClosedOnTouchOutside(true);
            contentHelper.setVisibleAt(2, true);
            // Both buttons share fabClickListener, so onFabClicked tells them apart by view id;
            // the toggle button is kept for setReadState.
            fabButton = (FloatingActionButton) ViewUtils.findChildView(fabMenu, MenuIds.toggleReadButton);
            if (fabButton != null) {
                fabButton.setOnClickListener(fabClickListener);
            }
            FloatingActionButton markReadButton = (FloatingActionButton) ViewUtils.findChildView(fabMenu, MenuIds.refreshButton);
            if (markReadButton != null) {
                markReadButton.setOnClickListener(fabClickListener);
            }
        }
    }

    /**
     * Profile and alliance open as fragments, and a new message opens as a modal activity without
     * a result. Copying needs an activity that is not finishing, and showCopiedToast is passed to
     * ClipboardHistory as its callback.
     */
    private void onMessageAction(final ForumThreadEntry threadEntry, final MessageCell.MessageAction action) {
        final FragmentActivity activity = getActivity();
        switch (action) {
            case SHOW_AUTHOR_PROFILE:
                openFragment(PlayerProfileFragment.newInstance(threadEntry.getAuthor().getId()));
                break;
            case SHOW_AUTHOR_ALLIANCE:
                openFragment(ExternalAllianceDetailFragment.newInstance(threadEntry.getAuthor().getAlliance().getId()));
                break;
            case SEND_MESSAGE: {
                if (activity != null) {
                    final Bundle bundle = CreateMessageFragment.createArguments(threadEntry.getAuthor().getId());
                    activity.startActivity(ModalActivity.IntentBuilder.from(activity).withArguments(bundle).build(CreateMessageFragment.class));
                }
            }
            break;
            case COPY_MESSAGE_CONTENT:
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        ClipboardHistory.addEntry(threadEntry.getContent(), this::showCopiedToast);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onThreadSettingChanged(final ActivityResult result) {
        // Only RESULT_OK with data counts; a missing "new_thread_title" extra gives an empty
        // title, and onLoadData then binds the presenter again for the same thread id.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String title = result.getData().getStringExtra("new_thread_title");
                threadTitle = title == null ? "" : title;
                refreshTitle();
                onLoadData();
            }
        }
    }

    private void onPostChanged(final ActivityResult result) {
        // A cancelled edit leaves the list as it is; only RESULT_OK reloads.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (presenter != null) {
                presenter.reload();
            }
        }
    }

    private ActivityResultLauncher<Intent> registerSettingsLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onThreadSettingChanged);
    }

    private ActivityResultLauncher<Intent> registerEditLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPostChanged);
    }

    /**
     * The dialog and button index are ignored; the presenter decides what to delete.
     */
    private void onConfirmDialog(DialogInterface dialog, int which) {
        if (presenter != null) {
            presenter.onDeleteClicked();
        }
    }

    private void showCopiedToast() {
        showToast(getString(StringIds.copiedMessage));
    }
}
