/*
 * Hosts the game options screen and serves as its own view. The presenter builds the screen
 * through the add…Section methods, which append to the sections list, and then calls showSections,
 * which hands the list to contentHelper. Three activity-result launchers are registered in
 * onCreateView and unregistered in onDestroyView. A successful world selection reloads the data,
 * while the notification and sound screens report back to the presenter. onLoadData feeds
 * preferences, session and game data to the presenter only for a connected session, and the
 * toolbar menu offers a reset and a sort toggle that keeps the scroll position.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.gameoptions.appicon.AppIconOptionsFragment;
import com.dorrefen.bk.ui.main.gameoptions.language.LanguageOptionFragment;
import com.dorrefen.bk.ui.main.gameoptions.notifications.NotificationOptionsFragment;
import com.dorrefen.bk.ui.main.gameoptions.worldselection.WorldSelectionFragment;

import about.AboutFragment;
import org.greenrobot.eventbus.EventBus;
import events.SettingsChangedEvent;
import push.GameOptionReader;
import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GameOptionsFragment extends BaseFragment<GameOptionsPresenter2, GameOptionsView>
        implements GameOptionsView {
    /**
     * Sections in the order they are handed to contentHelper: filled by the add methods, emptied
     * by clearSections, and reversed in place by showSections(true).
     */
    private final List sections = new ArrayList();
    /**
     * Launchers stay null until onCreateView registers them, and the open methods check for null,
     * so a call made before then does nothing.
     */
    private ActivityResultLauncher languageLauncher = null;
    private ActivityResultLauncher worldSelectionLauncher = null;
    private ActivityResultLauncher notificationLauncher = null;
    /**
     * References to the last added header and notification sections; both are set to null in
     * onDestroyView.
     */
    private GameOptionsHeaderSection optionsSection;
    private NotificationsSection notificationsSection;

    /**
     * Result handler for the language screen: every result, a cancel included, is dropped.
     */
    private static void ignoreResult(ActivityResult result) {

    }

    /**
     * Routes the world-selection screen's result to onWorldSelectionResult.
     */
    private ActivityResultLauncher createWorldSelectionLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onWorldSelectionResult);
    }

    /**
     * One launcher is shared by the notification and sound option screens, so results from both
     * reach onNotificationResult.
     */
    private ActivityResultLauncher createNotificationLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onNotificationResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered on each view creation and unregistered in onDestroyView, so each view gets
        // its own set of launchers.
        languageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> ignoreResult(result));
        worldSelectionLauncher = createWorldSelectionLauncher();
        notificationLauncher = createNotificationLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The section list and section references are dropped first, then the launchers are
        // unregistered, and only then does the base class tear the view down.
        clearSections();
        optionsSection = null;
        notificationsSection = null;
        if (languageLauncher != null) {
            languageLauncher.unregister();
        }
        if (worldSelectionLauncher != null) {
            worldSelectionLauncher.unregister();
        }
        if (notificationLauncher != null) {
            notificationLauncher.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // The presenter is paused before the base class stops the fragment.
        if (presenter != null) {
            presenter.pause();
        }
        super.onStop();
    }

    @Override
    protected void onLoadData() {
        // Nothing is submitted without a presenter or a connected session. Otherwise the presenter
        // receives the default preferences, the session, and the default values and game state
        // from the shared GameSession2 instance.
        if (presenter != null && FragmentUtils.isSessionConnected(session)) {
            presenter.submitSettings(ResourceManager.getInstance().getDefaultPreferences(),
                    session,
                    GameSession2.getInstance().getDefaultValues(),
                    GameSession2.getInstance().getGameState()
            );
        }
    }

    private void onNotificationResult(ActivityResult result) {
        if (presenter != null) {
            presenter.onResultReceived();
        }
        // On a result other than RESULT_OK or RESULT_CANCELED the error message string is shown,
        // after the presenter has been told a result arrived.
        if (result.getResultCode() != Activity.RESULT_OK
                && result.getResultCode() != Activity.RESULT_CANCELED) {
            showSnackbarText(getString(StringIds.ERROR_MESSAGE));
        }
    }

    private void onWorldSelectionResult(ActivityResult result) {
        // Only RESULT_OK acts: the reload request is made first, and SettingsChangedEvent is
        // posted on the default EventBus after it.
        if (result.getResultCode() == Activity.RESULT_OK) {
            onLoadData();
            EventBus.getDefault().post(new SettingsChangedEvent());
        }
    }

    private boolean onMenuItemClicked(MenuItem item) {
        LinearLayoutManager layoutManager;
        RecyclerView recyclerView;

        // Reset is handled whether or not a presenter exists.
        if (item.getItemId() == MenuIds.ITEM_RESET) {
            contentHelper.reset();

            return true;
        } else if (item.getItemId() == MenuIds.ITEM_SCROLL_TOP && presenter != null) {
            int position = 0;
            recyclerView = contentHelper.getRecyclerView();
            layoutManager = recyclerView != null ?
                    (LinearLayoutManager) recyclerView.getLayoutManager() : null;
            // Keeps the first visible row (0 when there is no recycler view or layout manager),
            // toggles the sort order, then scrolls back to that index. For example, if row 5 was
            // first visible, the list is re-sorted and scrolled to index 5.
            position = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;
            presenter.toggleSortOrder();
            contentHelper.scrollToPosition(position);

            return true;
        }
        // Any other item is left unhandled.
        return false;
    }

    @Override
    public void addOptionsSection(GameOption.Group category,
                                  List options,
                                  Map optionStates) {
        // Uses the five-argument constructor, so showSubtitle is true; checkbox changes go to
        // presenter.setOptionValue, and the header action shows the help message.
        sections.add(new GameOptionSection(
                category,
                optionStates,
                options,
                (option, value) -> forwardOptionValue((GameOption) option, (Boolean) value),
                () -> showHelpPage()
        ));
    }

    @Override
    public void addGroupSection(GameOption.Group category,
                                List options,
                                Map viewStateProvider) {
        // Replaces any earlier header section reference, but an earlier section stays in the list
        // until clearSections.
        optionsSection = new GameOptionsHeaderSection(
                category,
                viewStateProvider,
                options,
                (option) -> forwardOptionTapped((GameOption) option),
                (option, value) -> forwardOptionChange((GameOption) option, (Boolean) value)
        );

        sections.add(optionsSection);
    }

    @Override
    public void addNotificationSection() {
        // Stores the section and appends it in one expression; its callback launches the
        // notification options screen.
        sections.add(this.notificationsSection = new NotificationsSection(this::openNotificationOptions));
    }

    @Override
    public void addVersionSection(int version) {
        // The row's callback opens the about screen.
        sections.add(new SubscriptionsSection(version, this::openAboutScreen));
    }

    @Override
    public void addWorldSection(BkServerWorld world) {
        // Selecting the world row launches world selection through its result launcher.
        sections.add(new WorldChangerSection(world, this::openWorldSelection));
    }

    @Override
    public void showSections(boolean enabled) {
        // Reversal changes the stored list itself: [A, B, C] becomes [C, B, A], and a second
        // showSections(true) without clearing restores [A, B, C].
        if (enabled) {
            Collections.reverse(sections);
        }
        // Each call copies the list into a new array for contentHelper.
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    @Override
    public void clearSections() {
        sections.clear();
    }

    /** The world being played (the app object's selected world); null without a session. */
    private BkServerWorld getCurrentWorld() {
        return session != null && session.worlds != null ? session.worlds.getSelectedWorld() : null;
    }

    @Override
    public void applyRowState(boolean refresh, int position, GameOptionReader optionReader) {
        // The reader is applied only when a world is selected; without a session, worlds or a
        // selection, the call does nothing.
        if (getCurrentWorld() != null) {
            optionReader.apply(refresh, position, getCurrentWorld());
        }
    }

    @Override
    public void openLanguageOptions() {
        if (languageLauncher != null) {
            languageLauncher.launch(ModalActivity.IntentBuilder.from(this)
                    .build(LanguageOptionFragment.class));
        }
    }

    @Override
    protected GameOptionsPresenter2 createPresenter() {
        // The concrete presenter is created here, while createView returns the fragment itself as
        // the view.
        return new GameOptionsPresenter();
    }

    @Override
    public String getLogTag() {
        return "GameOptionsFragment";
    }

    @Override
    protected GameOptionsView createView() {
        return this;
    }

    /**
     * Taps on header section rows are forwarded only while a presenter exists.
     */
    private void forwardOptionTapped(GameOption option) {
        if (presenter != null) {
            presenter.onOptionTapped(option);
        }
    }

    /**
     * Both value forwarders pass the Boolean to setOptionValue, which takes a primitive, so the
     * value must be non-null or unboxing throws a NullPointerException.
     */
    private void forwardOptionChange(GameOption option, Boolean value) {
        if (presenter != null) {
            presenter.setOptionValue(option, value);
        }
    }

    private void forwardOptionValue(GameOption option, Boolean value) {
        if (presenter != null) {
            presenter.setOptionValue(option, value);
        }
    }

    /**
     * Started without a result launcher, so nothing runs here when that screen closes.
     */
    @Override
    public void openAppIconOptions() {
        startActivity(ModalActivity.IntentBuilder.from(this)
                .build(AppIconOptionsFragment.class));
    }

    /**
     * Launched through the notification launcher, so when the sound options screen closes,
     * onNotificationResult tells the presenter.
     */
    @Override
    public void openAdvancedOptions() {
        if (notificationLauncher != null) {
            notificationLauncher.launch(ModalActivity.IntentBuilder.from(this)
                    .build(SoundOptionsFragment.class));
        }
    }

    private void openNotificationOptions() {
        if (notificationLauncher != null) {
            notificationLauncher.launch(ModalActivity.IntentBuilder.from(this)
                    .build(NotificationOptionsFragment.class));
        }
    }

    private void openWorldSelection() {
        if (worldSelectionLauncher != null) {
            worldSelectionLauncher.launch(ModalActivity.IntentBuilder.from(this)
                    .build(WorldSelectionFragment.class));
        }
    }

    private void openAboutScreen() {
        startActivity(ModalActivity.IntentBuilder.from(this)
                .build(AboutFragment.class));
    }

    /**
     * Shown from the header menu action of each GameOptionSection built by addOptionsSection.
     */
    private void showHelpPage() {
        showInfoMessage(1260);
    }

    @Override
    public int getLayoutId() {
        return StringIds.OPTIONS_LAYOUT;
    }

    /**
     * Items from this menu are handled by onMenuItemClicked.
     */
    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.MAIN_MENU, this::onMenuItemClicked);
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }
}
