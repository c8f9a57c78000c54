/*
 * Shows a player's profile as the view half of an MVP pair with CastlePlayerPresenter. The
 * presenter calls setupPlayer, showNameEditor, showPlayerMenu, showPlayerDetails and
 * setupHabitats. Each call appends one section to a list, and showProgress hands the whole list to
 * contentHelper in the order the calls were made. Taps inside those sections come back through
 * lambdas and either go to presenter methods or open other screens and dialogs. A result launcher
 * registered in onCreateView sends any returned result to presenter.dismiss and is unregistered in
 * onDestroyView. A sticky MapChangedEvent is passed to the presenter and then removed from the
 * bus.
 */
package com.dorrefen.bk.ui.game.castle.map.player;

import app.callback2.ResultAction;
import kotlin.jvm.functions.Function0;
import app.callback2.ResultCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.alliance.permission.PlayerPermissionFragment;
import app.forum.compose.CreateMessageFragment;
import app.sections3.EditableDescriptionSection;
import app.statistics.StatisticsFragment;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.section.SelectionCallback;
import app.section.Section;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingOverviewFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.heroes.overview.LordOverviewFragment;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import app.network2.PlayerRankingsStatisticsSection;

import habitat.state.HighlightedHabitats;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import events.MapChangedEvent;
import events.ProfileLoadedEvent;

import app.log.Logger;

import rankings.PlayerRankingsFragment;

import settings.AppSettingsOpener;

public class PlayerProfileFragment extends
    BaseMvpFragment<PlayerProfileCallbacks, PlayerProfileView>
    implements PlayerProfileView, SelectionCallback {

  /**
   * Raw list of Section objects whose order is the display order. It is filled by the
   * presenter-driven setup methods and emptied by onRefresh.
   */
  private final List sections = new ArrayList();

  /**
   * Stays null until onCreateView. Methods that launch through it do nothing while it is null.
   */
  private ActivityResultLauncher activityLauncher = null;

  /**
   * The id is stored under "playerId", the key getPlayerId reads back.
   */
  public static PlayerProfileFragment newInstance(int playerId) {
    final PlayerProfileFragment fragment = new PlayerProfileFragment();
    final Bundle args = new Bundle(1);

    args.putInt("playerId", playerId);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Refreshes the title first, then posts a ProfileLoadedEvent on the default EventBus.
   */
  @Override public void onDataLoaded() {
    refreshTitle();

    ProfileLoadedEvent event = new ProfileLoadedEvent();
    EventBus.getDefault().post(event);
  }

  public void openFriendMessage(Player player) {
    if (this.activityLauncher != null) {
      Bundle args = new Bundle();
      args.putInt("playerId", player.getId());
      // Opens through activityLauncher, so when the modal returns, onLaunchResult calls
      // presenter.dismiss.
      Intent intent = ModalActivity.IntentBuilder.from(PlayerProfileFragment.this)
          .withArguments(args)
          .build(PlayerPermissionFragment.class);
      this.activityLauncher.launch(intent);
    }
  }

  public void openPlayerStatistics(int playerId) {
    Bundle args = new Bundle();
    // Uses the key "player_id", unlike the "playerId" key read by this fragment.
    args.putInt("player_id", playerId);

    Intent intent = ModalActivity.IntentBuilder.from(PlayerProfileFragment.this)
        .withArguments(args)
        .build(StatisticsFragment.class);
    // Started with startActivity, so no result comes back to onLaunchResult.
    startActivity(intent);
  }

  @Override
  public void setupPlayer(final Player player, final Player2 gamePlayer,
      HighlightedHabitats habitatList, String choosedAllianceName, String playerInformation,
      ArrayList alliances, int oldMinLength, int oldMaxLength, int allianceId, boolean isOwn,
      boolean added) {
    // Each lambda casts its untyped argument to the type the handler expects, tying the info
    // section's callbacks to presenter calls or to navigation.
    this.sections.add(new PlayerProfileInfoSection(
            gamePlayer,
            player,
            isOwn,
            added,
            playerInformation,
            oldMinLength,
            oldMaxLength,
            allianceId,
            habitatList,
            alliances,
            (p, callback) -> fillPlayerItem((Player) p, (ResultCallback) callback),
            () -> PlayerProfileFragment.this.showDeleteDialog(),
            action -> PlayerProfileFragment.this.onMenuAction((MenuActions) action),
            () -> PlayerProfileFragment.this.onSendAction(),
            message -> PlayerProfileFragment.this.onMessageAction((String) message),
            PlayerProfileFragment.this::onBlockAction,
            PlayerProfileFragment.this::showConfirmDialog,
            PlayerProfileFragment.this::onInviteAction,
            PlayerProfileFragment.this::onAddFriendAction,
            () -> PlayerProfileFragment.this.showPlayerBlockDialog(player),
            cell -> PlayerProfileFragment.this.dispatchPlayerCell(player,
                (PlayerProfileInfoSection.CellType) cell)));

    // The info dialog opens only when both the alliance name and the information text are present.
    if (playerInformation != null && choosedAllianceName != null) {
      this.showInfoDialog(choosedAllianceName, playerInformation);
    }
  }

  private void fillPlayerItem(Player player, ResultCallback callback) {
    // Without a connected session the callback is never invoked.
    if (FragmentUtils.isSessionConnected(this.session)) {
      final HighlightedHabitats holder = new HighlightedHabitats(this.session.session);
      callback.onResult(holder.toggleHabitatAlliances(player));
    }
  }

  private void dispatchPlayerCell(Player player, PlayerProfileInfoSection.CellType cell) {
    switch (cell) {
      case PLAYER_NAME:
        this.showPlayerOnMap(player);
        break;
      case PLAYER_RANK:
        this.openRankingOverview(player);
        break;
      case ALLIANCE_NAME:
        // A player outside an alliance is ignored here, so openAllianceProfile is only reached
        // when getAlliance has a value to read.
        if (player.isInAlliance()) {
          this.openAllianceProfile(player);
        }
        break;
      case PLAYER_RIGHTS:
        this.openFriendMessage(player);
        break;
      case PLAYER_RANKINGS:
        this.openPlayerRankings(player);
        break;
      case PLAYER_STATISTICS:
        this.openPlayerStatistics(player.getId());
        break;
      default:
        // Reached only if the section sends a CellType that has no case above.
        DumbDeveloperException.report("PlayerProfileFragment",
            "PlayerProfileInfoSection non-existent PlayerProfileInfoSection.CellType = " + cell);
    }
  }

  // Opens the castle map at the player's first habitat, or the selected one if the player has none
  private void showPlayerOnMap(Player player) {
    if (this.session != null) {
      PublicHabitat habitat;
      // The player's first habitat id is resolved through the session database.
      if (player.getHabitatIdList().length > 0) {
        habitat = this.session.session.getDatabase().getPublicHabitat(player.getHabitatIdList()[0]);
      } else {
        habitat = this.session.session.getHabitatList();
      }
      // A habitat that cannot be resolved stops the navigation.
      if (habitat != null) {
        navigateTo(new CastleMapArgsBuilder(1)
            .setPlayerId(player.getId())
            .setHabitat(habitat)
            .build());
      }
    }
  }

  public void openAllianceProfile(Player player) {
    this.navigateTo(ExternalAllianceDetailFragment.newInstance(
        player.getAlliance().getId()));
  }

  public void openPlayerRankings(Player player) {
    this.navigateTo(PlayerRankingsFragment.newInstance(player.getId()));
  }

  @Override
  public void showNameEditor(String description, int lastDescriptionLength,
      boolean isLengthValid, boolean isOwn) {
    // Delete, section action, cancel and report from the editable description go to
    // onHabitatsUpdated, showMessage, onDismissPlayer and refreshView.
    this.sections.add(new EditableDescriptionSection(description, lastDescriptionLength, isLengthValid, isOwn,
            () -> PlayerProfileFragment.this.onDeleteAction(),
            action -> PlayerProfileFragment.this.onSectionAction(((ResultAction) action)::call),
            () -> PlayerProfileFragment.this.onCancelAction(),
            () -> PlayerProfileFragment.this.onReportAction()));
  }

  @Override
  public void showProgress() {
    // Copies the current list into an array. Sections added later do not appear until showProgress
    // runs again.
    final Section[] ar = new Section[this.sections.size()];
    final Section[] result = (Section[]) this.sections.toArray(ar);
    this.contentHelper.setSections(result);
  }

  @Override
  public void hideProgress() {
    super.hideLoading();
  }

  @Override
  public void onRefresh() {
    // Only clears the local list; contentHelper keeps the sections it was last given.
    this.sections.clear();
  }

  @Override
  public void setHighlightState(boolean highlighted) {
    // The index refers to the position in the section array last passed by showProgress, which
    // follows the order the setup calls were made.
    this.contentHelper.setVisibleAt(2, highlighted);
  }

  @Override
  public void showPlayerMenu(Player player) {
    this.sections.add(new PlayerRankingsStatisticsSection(player,
        object -> PlayerProfileFragment.this.openPlayerRankings(object),
        object -> PlayerProfileFragment.this.openPlayerStatistics(object
            .intValue())));
  }

  @Override
  public String getLogTag() {
    return "PlayerProfileFragment";
  }

  @Override
  public void showWorld(Worlds worlds, Habitable city) {
    // showLoadError is passed to AppSettingsOpener.copy as the callback that goes with copying the
    // city's formatted name.
    Runnable callback = () -> PlayerProfileFragment.this.showLoadError();

    AppSettingsOpener.copy(getContext(), city.formatName(worlds), callback::run);
  }

  public int getSpanCount() {
    return 3;
  }

  @Override
  public void dismissView() {
    showSnackbarText(getString(StringIds.view_error));
  }

  @Override
  protected PlayerProfileCallbacks createPresenter() {
    return new CastlePlayerPresenter();
  }

  @Override
  protected PlayerProfileView createView() {
    return this;
  }

  /**
   * This forwarder and the ones below do nothing while presenter is null, so section taps in that
   * state are dropped.
   */
  private void onSectionAction(Function0<?> action) {
    if (this.presenter != null) {
      this.presenter.showMessage(action);
    }
  }

  private void onCancelAction() {
    if (this.presenter != null) {
      this.presenter.onDismissPlayer();
    }
  }

  private void onReportAction() {
    if (this.presenter != null) {
      this.presenter.refreshView();
    }
  }

  private void onDeleteAction() {
    if (this.presenter != null) {
      this.presenter.onHabitatsUpdated();
    }
  }

  private void onSendAction() {
    if (this.presenter != null) {
      this.presenter.onProfileActionClicked();
    }
  }

  private void onMessageAction(String message) {
    if (this.presenter != null) {
      this.presenter.onNameSubmitted(message);
    }
  }

  private void onMenuAction(MenuActions action) {
    if (this.presenter != null) {
      this.presenter.onMenuAction(action);
    }
  }

  private void onBlockAction() {
    if (this.presenter != null) {
      this.presenter.onAcceptApplicantClicked();
    }
  }

  private void onInviteAction() {
    if (this.presenter != null) {
      this.presenter.onRevokeInvitationClicked();
    }
  }

  private void onAddFriendAction() {
    if (this.presenter != null) {
      this.presenter.onInvitePlayerClicked();
    }
  }

  private void showConfirmDialog() {
    FragmentActivity activity = this.getActivity();
    // Without an attached activity no dialog is shown.
    if (activity != null) {
      AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder();
      // Confirming calls onDeclineApplicantClicked. The neutral button has no listener of its own.
      builder
          .setTitleResId(StringIds.confirm_title)
          .setMessageText(getString(StringIds.confirm_message, getString(StringIds.decline_applicant)))
          .setPositiveButton(StringIds.positive_button, (dialog, which) ->
              PlayerProfileFragment.this.onFirstDialogConfirmed(dialog, which))
          .setNeutralButtonResId(StringIds.negative_button)
          .create(activity)
          .show();
    }
  }

  private void onFirstDialogConfirmed(DialogInterface dialog, int which) {
    if (this.presenter != null) {
      this.presenter.onDeclineApplicantClicked();
    }
  }

  private void showPlayerBlockDialog(Player player) {
    // The player's display name is put into the block dialog's message.
    String messageToPlayer = player.getDisplayName(this.getContext());
    this.showBlockDialog(messageToPlayer);
  }

  private void showBlockDialog(String username) {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder();
      // Confirming calls presenter.onDismissPlayerClicked, while the neutral button only closes
      // the dialog.
      builder.setTitleText(this.getString(StringIds.block_title))
          .setMessageText(this.getString(StringIds.block_message, username))
          .setPositiveButton(StringIds.positive_button, (dialog, which) -> {
            PlayerProfileFragment.this.onSecondDialogConfirmed(dialog, which);
          })
          .setNeutralButton(StringIds.negative_button,
              (dialog, which) -> PlayerProfileFragment.dismissFirstDialog(dialog, which))
          .create(activity)
          .show();
    }
  }

  private void showInfoDialog(String allianceName, String information) {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder();
      // The alliance name and the information text fill the message. The only button has no
      // listener.
      builder.setTitleText(this.getString(StringIds.info_title))
          .setMessageText(this.getString(StringIds.info_message, allianceName, information))
          .setPositiveButtonResId(StringIds.positive_button)
          .create(activity)
          .show();
    }
  }

  private static void dismissFirstDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private void onSecondDialogConfirmed(DialogInterface dialog, int which) {
    if (this.presenter != null) {
      this.presenter.onDismissPlayerClicked();
    }
  }

  private static void dismissSecondDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private void showDeleteDialog() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder();
      // The notice has a single button that only closes the dialog and never reaches the
      // presenter.
      builder.setMessageResId(StringIds.notice_message)
          .setPositiveButton(StringIds.positive_button,
              (dialog, which) -> PlayerProfileFragment.dismissSecondDialog(dialog, which))
          .create(activity)
          .show();
    }
  }

  private void openLordOverview(Player player) {
    // Returns early when the player has no heroes, or when the fragment is not attached to a
    // GameActivity.
    if (ArrayUtils.isEmpty(player.getHeroIds()) || this.getActivity() == null
        || !(this.getActivity() instanceof GameActivity)) {
      return;
    }

    GameActivity activity = (GameActivity) this.getActivity();
    Bundle args = LordOverviewFragment.buildArguments(player.getId());

    // Launched through the activity's lordDetailLauncher, so its result does not reach this
    // fragment's onLaunchResult.
    activity.lordDetailLauncher.launch(
        ModalActivity.IntentBuilder.from(activity)
            .withArguments(args)
            .build(LordOverviewFragment.class)
    );
  }

  @Override
  public void showPlayerDetails(Player player) {
    this.sections.add(
        new LordsOverviewSection(player,
            cell -> PlayerProfileFragment.this.dispatchLordCell(player, cell)));
  }

  private void dispatchLordCell(Player player, LordsOverviewSection.CellType cell) {
    switch (cell) {
      case LORD:
        this.openLordOverview(player);
        break;
      case LORD_RANKS:
        this.openHeroRanks(player);
        break;
      default:
        DumbDeveloperException.report("PlayerProfileFragment",
            "LordsOverviewSection non-existent LordsOverviewSection.CellType = " + cell);
    }
  }

  private void openHeroRanks(Player player) {
    // Does nothing unless the server's hero ranks feature flag is set.
    if (GameSession2.getInstance().getDefaultValues().featureHeroRanks) {
      // A null hero id array counts as zero heroes.
      int heroCount =
          player.getHeroIds() != null
              ? player.getHeroIds().length
              : 0;
      // The value 6 is passed to createScreenBundle unchanged.
      Bundle args = RankingOverviewFragment.createScreenBundle(6, heroCount);
      Intent intent = ModalActivity.IntentBuilder.from(PlayerProfileFragment.this)
          .withArguments(args)
          .build(RankingOverviewFragment.class);
      PlayerProfileFragment.this.startActivity(intent);
    }
  }

  private void showLoadError() {
    showSnackbarText(getString(StringIds.load_error));
  }

  /**
   * When presenter is null no id is checked, so even an unknown id does not throw.
   */
  @Override public void onSelected(int itemId) {
    if (this.presenter != null) {
      if (itemId == MenuIds.sort_order) {
        // The sort_order item sends the negation of the current sort's isDescending flag, so each
        // tap flips the order.
        PublicHabitatSort.SortOption sort = PublicHabitatSort.getSortOption();
        this.presenter.onHighlightToggled(!sort.isDescending());
      } else if (itemId == MenuIds.sort_by_name) {
        this.presenter.onSortOptionSelected(PublicHabitatSort.SortOption.NAME);
      } else if (itemId == MenuIds.sort_by_points) {
        this.presenter.onSortOptionSelected(PublicHabitatSort.SortOption.POINT);
      } else if (itemId == MenuIds.sort_by_distance) {
        this.presenter.onSortOptionSelected(PublicHabitatSort.SortOption.DISTANCE);
      } else {
        // Any id other than the four sort items is treated as a programming error.
        throw new DumbDeveloperException("There is no sorting type with id " + itemId);
      }
    }
  }

  @Override
  public void setupHabitats(DefaultValues values, Player2 player,
      PublicHabitat[] habitats, OwnedHabitat habitatOwner,
      PublicHabitatSort.SortOption sortOption, ReservationList reservations) {
    // The fragment itself is the SelectionCallback for the sort menu, and a tapped row opens that
    // habitat on the castle map.
    final Section section =
        PlayerHabitatsSection.create(values, reservations, player, habitatOwner, sortOption,
            this, habitats, habitat -> PlayerProfileFragment.this.openHabitat(
                (PublicHabitat) habitat));
    this.sections.add(section);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    // Registered here rather than in the constructor. Each view creation gets a new launcher, and
    // onDestroyView unregisters it.
    this.activityLauncher = this.registerResultLauncher();
    return super.onCreateView(inflater, container, state);
  }

  @Override public void onDestroyView() {
    // Clears the sections so that a new view starts empty.
    this.onRefresh();

    if (this.activityLauncher != null) {
      this.activityLauncher.unregister();
    }
    super.onDestroyView();
  }

  @Override
  protected boolean subscribesToEvents() {
      return true;
  }

  /**
   * As a sticky subscription, it also receives an event posted before registration. Removing the
   * event afterwards stops it from being delivered again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEventMainThread(@NonNull MapChangedEvent event) {
    if (this.presenter != null) {
      this.presenter.onMapChanged(event);
    }
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override
  protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater inflater) {
    // The floating button opens the message composer for this profile's player.
    final FabContent content =
        new FabContent(2, this::openModalForPlayer,
            DrawableIds.fab_player, inflater, parent);
    this.contentHelper.addFab(content);
  }

  private void openModalForPlayer() {
    // The id comes from the fragment arguments and is -1 when there are none.
    Bundle args = CreateMessageFragment.createArguments(this.getPlayerId());
    Intent intent = ModalActivity.IntentBuilder.from(this)
        .withArguments(args)
        .build(CreateMessageFragment.class);
    this.startActivity(intent);
  }

  @Override
  protected MenuConfig createMenuAction() {
    return new MenuConfig(MenuResources.player_profile,
            this::onProfileMenuItemSelected, this::prepareProfileMenu);
  }

  /**
   * The alliance link shows by the rule of the profile's own section menu (CastlePlayerPresenter's showCopy).
   */
  private void prepareProfileMenu(Menu menu) {
    DefaultValues defaults = GameSession2.getInstance().getDefaultValues();
    // Without a connected session the player is null, which hides the alliance link.
    Player player = FragmentUtils.isSessionConnected(this.session)
        ? this.session.session.getDatabase().getPlayer(this.getPlayerId()) : null;
    // Visible only when defaults and player exist, the copy-alliance feature flag is on and the
    // player is in an alliance.
    menu.findItem(MenuIds.copy_alliance_link).setVisible(defaults != null && player != null
        && defaults.featureCopyAllianceInPlayerView && player.isInAlliance());
  }

  private boolean onProfileMenuItemSelected(MenuItem item) {
    if (item.getItemId() == MenuIds.profile_action) {
      if (presenter != null) presenter.onProfileActionClicked();
      return true;
    }
    // The copy-link items work as from the profile's own section menu.
    if (item.getItemId() == MenuIds.copy_alliance_link || item.getItemId() == MenuIds.copy_player_link) {
      // The player link maps to COPY_PLAYER_LINK and the alliance link to COPY_ALLIANCE_LINK. Both
      // go to the presenter through onMenuAction.
      onMenuAction(item.getItemId() == MenuIds.copy_player_link ? MenuActions.COPY_PLAYER_LINK : MenuActions.COPY_ALLIANCE_LINK);
      return true;
    }

    // Returning false leaves the item to other handlers.
    return false;
  }

  @Override
  protected String getTitleFallback() {
    // Gives an empty title without a connected session. Any exception during the name lookup is
    // logged and replaced by the default title string.
    try {
      return FragmentUtils.isSessionConnected(this.session)
          ? this.session.session.getDatabase().getPlayer(this.getPlayerId()).getName()
          : "";
    } catch (Exception e) {
      Logger.tag("PlayerProfileFragment").e(e);
      return ResourceManager.getInstance().getStringFromContext(getContext(), StringIds.default_title);
    }
  }

  @Override
  protected void onLoadData() {
    // Loading starts only when the session is connected and a presenter exists. The presenter then
    // drives the setup calls.
    if (FragmentUtils.isSessionConnected(this.session) && this.presenter != null) {
      int playerId = this.getPlayerId();
      this.presenter.onSetup(this.session,
          GameSession2.getInstance().getDefaultValues(), playerId);
    }
  }

  private void openHabitat(PublicHabitat habitat) {
    navigateTo(new CastleMapArgsBuilder(0)
        .setHabitat(habitat)
        .build());
  }

  private ActivityResultLauncher registerResultLauncher() {
    return this.registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::onLaunchResult);
  }

  private void onLaunchResult(ActivityResult result) {
    // Every result, whatever its code or data, only leads to presenter.dismiss.
    if (this.presenter != null) {
      this.presenter.dismiss();
    }
  }

  private int getPlayerId() {
    // Without arguments the id is -1. With arguments but no "playerId" key, Bundle.getInt gives 0.
    return this.getArguments() != null
             ? this.getArguments().getInt("playerId")
             : -1;
  }

  private void openRankingOverview(Player player) {
    // The bundle carries the player's rank and id. It is built before the launcher check, so with
    // no launcher nothing opens.
    final Bundle args =
        RankingOverviewFragment.createPlayerPointsBundle(player.getRank(), player.getId());

    if (this.activityLauncher != null) {
      Intent intent = ModalActivity.IntentBuilder.from(this)
          .withArguments(args)
          .build(RankingOverviewFragment.class);
      this.activityLauncher.launch(intent);
    }
  }
}
