/*
 * Shows one discussion as a message list with a floating action menu and two toolbar menus, and
 * hands each user decision to the presenter built in createPresenter. The presenter answers
 * through the DiscussionView methods: showMessages rebuilds the list section, showSubtitle stores
 * the title later passed to the reply screen, and setFavorite and setFavoriteEnabled restyle the
 * favourite button. The discussion id comes from the arguments and is read in onLoadData before
 * loading starts. The result launcher is registered in onCreateView and unregistered in
 * onDestroyView. The menu view fields are set in setupFabMenu and cleared when the view is
 * destroyed, so presenter calls made without a view change nothing.
 */
package app.discussion;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.callback2.FormattedText;
import app.forum.compose.CreateMessageFragment;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.ui.util.ViewUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.game.inbox.messages.discussion.settings.DiscussionMessageSettingsFragment;
import com.dorrefen.bk.ui.main.FragmentStackHost;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.viewholder.cells.MessageCell;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.util.List;

import app.log.Logger;

import reply.ReplyFragment;

import app.errors.ClipboardHistory;

public class DiscussionDetailFragment extends BaseMvpFragment<DiscussionDetailView, DiscussionView> implements DiscussionView {

    /**
     * Adapts the section's untyped action callback: it casts the entry and the action back and
     * routes them to handleMessageAction. Each DiscussionDetailSection built in showMessages gets
     * this same handler.
     */
    private final FormattedText messageActionHandler = (entry, action) -> handleMessageAction((DiscussionEntry) entry, (MessageCell.MessageAction) action);

    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabButton;

    /**
     * Empty until onLoadData reads the arguments, so a tap on the participants button before
     * loading opens that screen with an empty id.
     */
    private String discussionId = "";
    /**
     * Last subtitle given by the presenter; it serves as the fallback toolbar title and as the
     * title argument of the reply screen.
     */
    private String title = "";
    /**
     * One listener shared by all four menu buttons; onFabClick picks the action from the clicked
     * view's id.
     */
    private final View.OnClickListener itemClickListener = this::onFabClick;
    /**
     * Null before the first view exists, and showDiscussionInfo does nothing while it is null.
     */
    private ActivityResultLauncher activityLauncher = null;

    /**
     * Puts the discussion id in the arguments under the same key that onLoadData reads.
     */
    public static DiscussionDetailFragment newInstance(String discussionId) {
        Bundle bundle = new Bundle(1);
        bundle.putString("KEY_DISCUSSION_ID", discussionId);
        final DiscussionDetailFragment fragment = new DiscussionDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives the result of the screen launched in showDiscussionInfo. Only RESULT_OK reloads the
     * messages; a cancelled screen leaves the list as it is.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (presenter != null) {
                presenter.reloadMessages();
            }
        }
    }

    /**
     * Handler for the discussion menu. Returning false tells the menu the item was not handled,
     * which also happens for settings when no presenter exists.
     */
    private boolean handleLeaveItem(MenuItem item) {
        if (item.getItemId() == MenuIds.menu_toggle) {
            contentHelper.toggleSections();
            return true;
        } else if (item.getItemId() == MenuIds.menu_settings) {
            if (presenter != null) {
                presenter.showTitle();
                return true;
            }
        }
        return false;
    }

    /**
     * Handler for the delete menu; it asks for confirmation before anything is deleted, and only
     * when a presenter exists.
     */
    private boolean handleDeleteItem(MenuItem it) {
        if (it.getItemId() == MenuIds.menu_delete) {
            if (this.presenter != null) {
                showDeleteDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the action a message cell asked for. The three author cases do nothing when the entry
     * has no player, and copying only needs a live activity.
     */
    private void handleMessageAction(final DiscussionEntry entry, MessageCell.MessageAction action) {
        final FragmentActivity activity = getActivity();
        switch (action) {
            case SHOW_AUTHOR_PROFILE:
                if (entry.getPlayer() != null) {
                    Fragment playerProfileFragment = PlayerProfileFragment.newInstance(entry.getPlayer().getId());
                    attachChild(playerProfileFragment);
                }
                break;
            case SHOW_AUTHOR_ALLIANCE:
                if (entry.getPlayer() != null) {
                    Fragment detailFragment = ExternalAllianceDetailFragment.newInstance(entry.getPlayer().getAlliance().getId());
                    attachChild(detailFragment);
                }
                break;
            case SEND_MESSAGE:
                if (activity != null && entry.getPlayer() != null) {
                    Bundle arguments = CreateMessageFragment.createArguments(entry.getPlayer().getId());
                    // Opens the compose screen in a separate modal activity, using arguments built
                    // from the author's id.
                    activity.startActivity(ModalActivity.IntentBuilder.from(activity).withArguments(arguments).build(CreateMessageFragment.class));
                }
                break;
            case COPY_MESSAGE_CONTENT:
                if (activity == null || activity.isFinishing()) {
                    break;
                }
                // Copies the message text; once the text is stored, the callback shows a short
                // copied confirmation.
                ClipboardHistory.addEntry(entry.getContent(), () -> this.refreshIfAttached());
                break;
        }
    }

    /**
     * Positive button of the confirmation dialog; it forwards to the presenter's reply call and is
     * skipped when the presenter is gone.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (presenter != null) {
            presenter.reply();
        }
    }

    /**
     * No dialog appears without a session. The neutral button has no listener, so it only closes
     * the dialog.
     */
    private void showDeleteDialog() {
        if (getFragmentSession() != null) {
            new AlertDialogFactory.Builder()
                .setTitleResId(StringIds.confirm_dialog_title)
                .setPositiveButton(StringIds.confirm_dialog_positive, this::onDeleteConfirmed)
                .setNeutralButtonResId(StringIds.confirm_dialog_cancel)
                .create(getActivity())
                .show();
        }
    }

    /**
     * Routes a menu button by its view id. Only the reply button closes the menu, without
     * animation. The participants button works without a presenter, while the reply and favourite
     * buttons are skipped without one.
     */
    private void onFabItemClicked(int id) {
        if (id == MenuIds.fab_reply && presenter != null) {
            presenter.showMembers();
            if (fabMenu != null) {
                fabMenu.close(false);
            }
        } else if (id == MenuIds.fab_leave) {
            showDeleteDialog();
        } else if (id == MenuIds.fab_participants) {
            final Fragment discussionParticipantsFragment = DiscussionParticipantsFragment.newInstance(discussionId);
            attachChild(discussionParticipantsFragment);
        } else if (id == MenuIds.fab_favorite && presenter != null) {
            presenter.toggleFavorite();
        }
    }

    /**
     * Takes the menu as the first child of the content container and wires its buttons. It runs
     * from onViewCreated and as the FabContent setup callback, and any button missing from the
     * layout is skipped. When the container is null, fabMenu becomes null and the buttons are left
     * unwired.
     */
    private void setupFabMenu() {
        final ViewGroup parent = contentHelper.getContainer();
        fabMenu = parent == null ? null : (FloatingActionMenu) parent.getChildAt(0);
        if (fabMenu != null) {
            fabMenu.setClosedOnTouchOutside(true);
            contentHelper.setVisibleAt(2, true);
            // Kept in a field because setFavorite and setFavoriteEnabled change this button later.
            fabButton = (FloatingActionButton) ViewUtils.findChildView(fabMenu, MenuIds.fab_favorite);
            if (fabButton != null) {
                fabButton.setOnClickListener(itemClickListener);
            }

            FloatingActionButton leaveButton = (FloatingActionButton) ViewUtils.findChildView(fabMenu, MenuIds.fab_leave);
            if (leaveButton != null) {
                leaveButton.setOnClickListener(itemClickListener);
            }

            FloatingActionButton editParticipantsButton = (FloatingActionButton) ViewUtils.findChildView(fabMenu, MenuIds.fab_participants);
            if (editParticipantsButton != null) {
                editParticipantsButton.setOnClickListener(itemClickListener);
            }

            FloatingActionButton replyButton = (FloatingActionButton) ViewUtils.findChildView(fabMenu, MenuIds.fab_reply);
            if (replyButton != null) {
                replyButton.setOnClickListener(itemClickListener);
            }
        }
    }

    @Override
    public void showDiscussionInfo(String discussionId, int playerId) {
        // Opens the reply screen for a result; its RESULT_OK lands in onSettingsResult and reloads
        // the messages. The stored title is sent along with the discussion id and player id.
        if (activityLauncher != null) {
            activityLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(ReplyFragment.createArguments(discussionId, title, playerId)).build(ReplyFragment.class));
        }
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup stationary, LayoutInflater inflater) {
        // Errors while adding the menu are logged and swallowed, so the screen still opens without
        // the menu.
        try {
            contentHelper.addFab(new FabContent(2, this::setupFabMenu, DrawableIds.ic_fab_menu, LayoutIds.fab_discussion_detail, inflater, stationary));
            contentHelper.setVisibleAt(2, true);
        } catch (Exception e) {
            Logger.tag("DiscussionDetailFragment").error(e);
        }
    }

    @Override
    public void showMessages(List messages, int scroll) {
        // Ignored while the session is disconnected. The activity is cast to GameActivity to
        // update the unread counter of the tab keyed by getLayoutId.
        if (FragmentUtils.isSessionConnected(this.session)) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ((GameActivity) activity).setTabCounter(getLayoutId(), this.session.session.getAccount().getUnreadCount());
            }
            // Replaces the whole list with a new section. The current player's id lets the section
            // hide the send-message action on the reader's own messages.
            contentHelper.setSections(new DiscussionDetailSection(messages, session.session.getPlayer().getId(), messageActionHandler));
            // A negative value keeps the current position: -1 scrolls nowhere, while 0 jumps to
            // the first item.
            if (scroll > -1) {
                contentHelper.scrollToPosition(scroll);
            }
        }
    }

    @Override
    public void showSubtitle(String subtitle) {
        // Stored before showEmptyState runs, for getTitleFallback and showDiscussionInfo.
        this.title = subtitle;
        showEmptyState();
    }

    @Override
    public void showEmpty() {
        // Inside the game activity the screen is popped from its fragment stack like a back press;
        // anywhere else, reloadOrDismiss decides.
        final FragmentStackHost fragmentStack = getActivity() instanceof GameActivity ? ((GameActivity) getActivity()).getFragmentPager() : null;
        if (fragmentStack != null) {
            fragmentStack.handleBackPressed();
        } else {
            reloadOrDismiss();
        }
    }

    @Override
    public void setFavorite(boolean favorite) {
        if (fabButton != null) {
            // Label and icon both follow the flag. Before setupFabMenu or after onDestroyView the
            // button is null and nothing changes.
            fabButton.setLabelText(getString(favorite ? StringIds.favorite_label_on : StringIds.favorite_label_off));
            fabButton.setImageResource(favorite ? DrawableIds.ic_favorite_on : DrawableIds.ic_favorite_off);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the base view is built. Each new view gets a new launcher, matched by
        // the unregister call in onDestroyView.
        activityLauncher = registerLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so later presenter callbacks skip the destroyed buttons.
        fabMenu = null;
        fabButton = null;
        if (activityLauncher != null) {
            activityLauncher.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFabMenu();
    }

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        if (fabButton != null) {
            // GONE rather than INVISIBLE, so a hidden favourite button takes no space in the menu.
            fabButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected MenuConfig[] createActions() {
        // Two toolbar menus, each with its own handler: the discussion menu and the delete menu.
        return new MenuConfig[]{
            new MenuConfig(MenuResources.discussion_menu, this::handleLeaveItem),
            new MenuConfig(MenuResources.delete_menu, this::handleDeleteItem)
        };
    }

    @Override
    protected void onLoadData() {
        // Missing arguments and a missing key both give an empty id, which blocks the load below.
        discussionId = getArguments() != null ? getArguments().getString("KEY_DISCUSSION_ID", "") : "";

        if (FragmentUtils.isSessionConnected(this.session) && presenter != null && !TextUtils.isEmpty(discussionId)) {
            // Loads with the shared default values and with the session cast to GameSession.
            presenter.loadDiscussion(GameSession2.getInstance().getDefaultValues(), (com.dorrefen.bk.model.GameSession) session.session, discussionId);
        }
    }

    /**
     * StartActivityForResult hands the whole ActivityResult to onSettingsResult.
     */
    private ActivityResultLauncher registerLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));
    }

    private void onFabClick(View v) {
        onFabItemClicked(v.getId());
    }

    /**
     * Callback after copying; it only shows the copied snackbar and reloads nothing.
     */
    private void refreshIfAttached() {
        showSnackbarText(getString(StringIds.text_copied));
    }

    @Override
    public void showTitleText(String title) {
        // Opens the message settings screen as a child fragment, seeded with the given title.
        Fragment editFragment = DiscussionMessageSettingsFragment.create(title);
        attachChild(editFragment);
    }

    @Override
    protected DiscussionDetailView createPresenter() {
        return new DiscussionDetailPresenter(getSchedulerProvider());
    }

    @Override
    protected DiscussionView createView() {
        // The fragment is its own MVP view, so presenter calls land on the DiscussionView methods
        // of this class.
        return this;
    }

    @Override
    public String getLogTag() {
        return "DiscussionDetailFragment";
    }

    @Override
    public int getLayoutId() {
        // Also the tab key passed to setTabCounter in showMessages.
        return 2;
    }

    @Override
    protected String getTitleFallback() {
        return title;
    }

    @Override
    public void hideSubtitle() {
        // With no subtitle, the default discussion title is stored and shown instead.
        showSubtitle(ResourceManager.getInstance().getStringFromContext(getContext(), StringIds.discussion_default_title));
    }

    @Override
    public void showError(Throwable error) {
        // Errors go to the base fragment's failure handling.
        onFailure(error);
    }
}
