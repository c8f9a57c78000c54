/*
 * Builds the events screen from sections that arrive through the EventsView calls, and runs the
 * dialogs, menu and tutorial hooks around that list. Sections pile up in a list between clearItems
 * and submitItems, then go to the content helper as one array. Event taps and selections go into a
 * PublishSubject, throttled to one per second, which opens the event through the session's event
 * manager. EventBus events for data updates, game load, tutorial and closed dialogs are handled on
 * the main thread while the fragment is registered. A result launcher returns the habitat picked
 * in a modal list. The sort option is kept here and in the presenter, and the menu check marks
 * follow it.
 */
package app.events.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SearchView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import messages.CloseEvent;
import events.DataUpdatedEvent;
import app.bus.events.GameLoadedEvent;
import events.RefreshEvent;
import app.bus.events.TutorialEvent;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.rewards.EventProgress;
import rxutil.DisposableUtils;
import app.section.Section;
import app.sections3.MultiLineSubtitleSection;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.events3.TrackableEventManager;
import app.translation.ResourceProvider;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.ui.util.ViewUtils;
import com.jakewharton.rxbinding3.widget.RxSearchView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.habitatselect.SummaryHabitatListFragment;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.bk.view.dialog.BkDailyRewardsDialog;
import com.dorrefen.bk.view.dialog.BkWeeklyQuestDialog;
import com.dorrefen.bk.view.dialog.DialogView;
import com.dorrefen.bk.view.dialog.ModalDialog;
import com.dorrefen.bk.view.dialog.ProgressDialog;
import com.dorrefen.bk.view.dialog.RewardsClaimDialog;
import com.dorrefen.common.model.BkDeviceDate;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tutorial.TutorialTag;

/**
 * Acts as its own EventsView, because createView returns this, so presenter calls land on the add
 * methods, submitItems and the loading methods below. Most members first check presenter, session
 * or getActivity for null and do nothing when one is missing.
 */
public class EventsFragment extends BaseFragment<EventsPresenter2, EventsView> implements EventsView {

    /**
     * Holds the sections queued by the add methods, in call order. clearItems empties the list and
     * submitItems copies it to the content helper, so the rows shown are whatever was added since
     * the last clear.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * -1 means no habitat selected.
     */
    private int selectedHabitatId = -1;

    /**
     * Rebuilt in each onViewCreated after the old one is disposed, and disposed in onDestroyView,
     * so the tap subscription ends with the view.
     */
    private CompositeDisposable disposables;
    /**
     * Carries tapped or selected event items. It is null before the first onViewCreated, and while
     * it is null the section builders that need it add nothing. onDestroyView completes it.
     */
    private PublishSubject subject;
    /**
     * Holds the dialog the event manager opened during the tutorial. While it is set,
     * attachLayoutListener searches inside it instead of the main content, and it goes back to
     * null after one lookup.
     */
    private ModalDialog habitatDialog;

    /**
     * Registered in onCreateView and unregistered in onDestroyView. While it is null,
     * openHabitatModal does nothing.
     */
    private ActivityResultLauncher resultLauncher = null;

    /**
     * Holds one of ALL_OPTION, CLAIMABLE_OPTION or COLLECTED_OPTION, and initMenu reports any
     * other value. It starts at ALL_OPTION and is kept in step with the presenter by the menu
     * handler and resetSortOption.
     */
    private String sortOption = "ALL_OPTION";
    /**
     * Kept from initMenu so resetSortOption can check the all-events item again. It is null until
     * the menu is built.
     */
    private Menu menu;
    /**
     * Feature flag copied in onLoadData; when it is false, initMenu hides the collected sort item.
     */
    private boolean showLastTasks = false;

    /**
     * Records the habitat id, looks up the event through the presenter and pushes it into the
     * subject, so it passes the same one-second throttle and opener as a tap. With an unknown id,
     * no presenter or no subject yet, only the id is updated.
     */
    public void selectEvent(String eventId, int habitatId) {
        selectedHabitatId = habitatId;

        EventItem eventItem = null;
        if (presenter != null) eventItem = presenter.findNotification(eventId);

        if (subject != null && eventItem != null) subject.onNext(eventItem);
    }

    @Override
    public CharSequence formatMessage(ResourceProvider res, String key, String[] args) {
        // Returns null when no resource provider is given.
        return res != null ? res.translateWithArgs(getContext(), key, args) : null;
    }

    @Override
    public boolean isReadOnly() {
        // True when there is no session or its tutorial is finished, false while the tutorial
        // runs. The daily reward, event list and weekly quest builders add their sections only
        // when this is true.
        return session == null || session.getTutorial().isFinished();
    }

    /**
     * Attaches a callback to the view carrying the given tag once the layout is ready.
     *
     * @param tag a Tutorial tag
     * @param callback a functional interface that accepts a View.
     */
    public void attachWhenReady(TutorialTag tag, ResultCallback callback) {
        // The listener setup is passed to loadItems as an action instead of running here, so when
        // it runs depends on loadItems.
        loadItems(tag, () -> attachLayoutListener(tag, callback));
    }

    private void attachLayoutListener(TutorialTag tag, ResultCallback callback) {

        // Without an activity there is no window to search, so the callback is never called.
        if (getActivity() == null) return;

        final View mainRoot;

        // A dialog stored by setActiveDialog comes first; without one the search covers the
        // activity's main content view.
        if (habitatDialog == null) {
            mainRoot = getActivity().getWindow().getDecorView().findViewById(MenuIds.mainContent);
        } else {

            // get reference to our dialog rootview.
            mainRoot = ViewUtils.findDialogView(habitatDialog, MenuIds.dialogContent);
        }

        mainRoot.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removes itself first so the lookup and callback run on a single
                                // layout pass, not on every later relayout.
                                mainRoot.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(
                                                this);

                                final View tagged = mainRoot.findViewWithTag(tag.tagName());

                                // If no view has the tag's name, the callback is skipped without
                                // notice.
                                if (tagged != null) callback.accept(tagged);

                                // Clears the stored dialog after each lookup, so the next attach
                                // searches the main content unless another dialog is stored.
                                assignDialog(EventsFragment.this, null);
                            }
                        });
    }

    @Override
    public void addCollectButton() {
        // Adds an empty-state row only for the two filtered views; under ALL_OPTION nothing is
        // added. The row's action resets the filter to ALL_OPTION.
        if ("CLAIMABLE_OPTION".equals(sortOption)) {
            sections.add(
                    new NoRewardsSection(StringIds.noClaimableTitle, StringIds.noClaimableText, makeCollectAction()));
        } else if ("COLLECTED_OPTION".equals(sortOption)) {
            sections.add(
                    new NoRewardsSection(
                            StringIds.noCollectedTitle, StringIds.noCollectedText, makeCollectAction()));
        }
    }

    /**
     * Present the claimable daily rewards
     *
     * @param list of rewards
     * @param collectionDeadline BkDeviceDate
     */
    @Override
    public void addCollectableRewards(List list, BkDeviceDate collectionDeadline) {
        // A tap on a reward goes through the subject; the section's other action opens the daily
        // rewards dialog.
        if (isReadOnly()) {
            sections.add(
                    new DailyRewardsSection(
                            list,
                            collectionDeadline,
                            this::publishItem,
                            this::showDailyRewards));
        }
    }

    private void publishItem(EventItem item) {
        // Dropped when the view has not been created yet, because the subject is still null.
        if (subject != null) subject.onNext(item);
    }

    @NonNull
    private Consumer createItemOpener() {
        // Subscriber for the throttled subject; each value is cast to EventItem, so only event
        // items may be pushed into it.
        return it -> showHabitatPicker((EventItem) it);
    }

    private void showHabitatPicker(EventItem eventItem) {

        TrackableEventManager t = null;

        // createSession is called twice and the event manager comes from the second call; a null
        // session means no dialog opens.
        if (createSession() != null) t = createSession().getEventManager();

        if (t != null) {
            // With no session or a finished tutorial a dialog request is shown. During the
            // tutorial the event is shown directly, and the opened dialog is stored through
            // setActiveDialog so tutorial tags can be found inside it.
            if (session == null || session.getTutorial().isFinished())
                t.showDialogRequest(getMainController(), eventItem);
            else
                t.showEvent(
                        getMainController(),
                        eventItem.getState(),
                        eventItem.getTrackableEvent(),
                        eventItem.isCompleted(),
                        false,
                        dialog -> setActiveDialog((ModalDialog) dialog),
                        null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered here, before the fragment reaches STARTED, as AndroidX requires for
        // registerForActivityResult.
        resultLauncher = registerResultLauncher();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        // Unregistered before the view is torn down, so no bus event reaches a fragment without a
        // view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

        // Completing the subject ends the throttled subscription before the disposables are
        // cleared.
        if (subject != null) subject.onComplete();

        clearItems();
        DisposableUtils.dispose(disposables);

        // The field still points to the old launcher until the next onCreateView replaces it.
        if (resultLauncher != null) resultLauncher.unregister();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent event) {
        // Skipped unless a presenter exists and the session is connected, which makes
        // session.session safe to read below.
        if (presenter != null && FragmentUtils.isSessionConnected(session)) {
            final Player2 player = session.session.getPlayer();
            TrackableEventManager t;

            if(null != createSession())
                t = createSession().getEventManager();
            else t = null;

            BkBaseActivity a = getMainController();

            // Lets the event manager show pending events before the list is refreshed; skipped
            // when the manager or the host activity is missing.
            if (t != null && a != null) t.showEvents(a, player);

            final List items = player.getTrackingEvents();
            // Sorts the player's tracking event list in place before the presenter receives it.
            TrackableEventManager.sortEvents(items);
            presenter.setTasks(items);
        }
    }

    @Override
    public void addGenericList(List entries) {
        sections.add(new LastEventsSection(entries, this::publishAction));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Disposes any subscription left by an earlier view of this fragment before the subject is
        // replaced, so old streams stop opening events.
        DisposableUtils.dispose(disposables);
        disposables = new CompositeDisposable();
        // Created before the super call, so section builders that run from there on see a subject
        // that is not null.
        subject = PublishSubject.create();
        // taps on events arriving within a second of each other are not handled twice
        disposables.add(
                subject.throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(createItemOpener(), it -> onFailure((Throwable) it)));

        super.onViewCreated(view, savedInstanceState);

        // Registered after the super call has loaded the presenter, so the sticky GameLoadedEvent
        // finds it ready. The bus and the tutorial are only attached while the activity is not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            EventBus.getDefault().register(this);

            // While the tutorial is still running, the fragment is passed to it so tutorial steps
            // can target this screen.
            if (session != null && !session.getTutorial().isFinished())
                session.getTutorial().dispatchEvent(this);
        }
    }

    private void onHabitatSelected(ActivityResult it) {
        // Only an OK result that carries data, with a session present, is handled; a cancelled
        // picker leaves the selection unchanged.
        if (it.getResultCode() == Activity.RESULT_OK
                && it.getData() != null
                && session != null) {

            int selectedId = it.getData().getIntExtra("SELECTED_HABITAT_ID", -1);
            // -1 is the fallback when the extra is absent, so a result without a habitat id is
            // ignored.
            if (selectedId != -1) {

                if (session != null && presenter != null) {
                    // Selects the habitat in the session first, then has the presenter reload
                    // habitats from it, then posts RefreshEvent so other subscribers update.
                    session.session.selectHabitat(selectedId);

                    presenter.reloadHabitats();

                    EventBus.getDefault().post(new RefreshEvent());
                }
            }
        }
    }

    @Override
    protected void onLoadData() {

        if (presenter != null && FragmentUtils.isSessionConnected(session)) {

            if (getActivity() != null) {
                final GameSession2 c = GameSession2.getInstance();
                // Read before loading so initMenu can hide the collected sort item when the
                // feature is off.
                showLastTasks = c.getDefaultValues().featureShowLastTasks;
                // Requires a presenter, a connected session and an activity; otherwise nothing
                // loads and the list stays as it was.
                presenter.loadHabitats(
                        getActivity(),
                        session.session,
                        c.getDefaultValues(),
                        c.getGameState().buildingList,
                        ResourceManager.getInstance().getDefaultPreferences());
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull GameLoadedEvent it) {
        // Removing the sticky event means a later registration does not receive the same load
        // again.
        EventBus.getDefault().removeStickyEvent(it);
        if (presenter != null && session != null) presenter.onGameLoaded(session);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull TutorialEvent events) {
        // Removed by class, so any sticky TutorialEvent is used up even when this handler does
        // nothing else.
        EventBus.getDefault().removeStickyEvent(TutorialEvent.class);

        // Holds the lock shared through TutorialEvent.sync while the stored count is read and the
        // tutorial event is opened.
        synchronized (TutorialEvent.sync.getLock()) {
            if (session != null) {
                // The key is the session id followed by the suffix; for example, id 42 gives
                // "42PREF_KEY_TUTORIAL_EVENT_COUNT". A missing value reads as -1, which opens the
                // first stage (a new player's tutorial).
                int habitatId =
                        ResourceManager.getInstance()
                                .getDefaultPreferences()
                                .getInt(
                                        session.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", -1);

                final Activity activity = getActivity();

                // The host activity must be a BkBaseActivity for the cast below; a finishing
                // activity skips the tutorial.
                if (activity != null
                        && !activity.isFinishing()) {
                    session.getTutorial().openEvent(this, habitatId, ((BkBaseActivity) activity).getPresenters());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull CloseEvent event) {
        // A closed dialog makes the presenter reload all data when presenter and session exist.
        if (presenter != null && session != null) presenter.reloadData();
    }

    @Override
    public void submitItems() {

        // Copies the queued sections into a new array; the list itself is kept until clearItems.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    /**
     * Opens the claim dialog with the progress; its result goes to runAfterConfirm along with the
     * reward list and the sound flag.
     */
    private void showRewardDialog(EventProgress rewardProgress, List list,
                                  boolean isSoundEnabled) {

        final BkBaseActivity c = getMainController();

        if (c != null) {
            final RewardsClaimDialog dialog = new RewardsClaimDialog(c);
            dialog.setProgress(rewardProgress);
            dialog.setOnResultListener(it -> runAfterConfirm(c, list, isSoundEnabled, it));
            dialog.show();
        }
    }

    /**
     * True plays the lost-reward sound and false the collecting sound.
     */
    private static void setSoundEnabled(boolean b) {
        if (b) {
            SoundManager.playLostReward();
        } else {
            SoundManager.playCollectingReward();
        }
    }

    private void onConfirmClick(
            EventProgress rewardProgress, List rewards, DialogInterface dialog,
            int which) {

        // Reached from the warning dialog, so the claim dialog opens with the sound flag set to
        // true.
        showRewardDialog(rewardProgress, rewards, true);
    }

    @Override
    protected EventsPresenter2 createPresenter() {
        // Builds a new presenter on each call, using the base fragment's scheduler provider.
        return new EventsPresenter(getSchedulerProvider());
    }

    @Override
    protected EventsView createView() {
        return this;
    }

    @Override
    public void clearItems() {
        // Empties only the queue; the displayed rows change at the next submitItems.
        sections.clear();
    }

    @Override
    protected int getTitleResId() {
        return StringIds.eventsTitle;
    }

    @Override
    protected MenuConfig createMenuAction() {
        // Menu clicks go to onMenuItemSelected and menu setup to initMenu.
        return new MenuConfig(
                MenuResources.events,
                this::onMenuItemSelected,
                this::initMenu);
    }

    @Override
    public String getLogTag() {
        return "EventsFragment";
    }

    private void publishAction(EventItem eventItem) {
        // Like publishItem, drops the item while the subject is null.
        if (subject != null) subject.onNext(eventItem);
    }

    @Override
    public void addFooter() {
        sections.add(new MultiLineSubtitleSection(StringIds.eventsFooter));
    }

    @Override
    public void addSectionList(List typeIcon) {
        // Needs both a subject and isReadOnly to be true; otherwise the list is left out.
        if (subject != null && isReadOnly()) {
            sections.add(
                    new EventsSection(
                            typeIcon, StringIds.eventListTitle, subject::onNext));
        }
    }

    @Override
    public void addHeaderList(List sortOption) {
        // Unlike addSectionList, this list is added whenever the subject exists, whatever the
        // tutorial state.
        if (subject != null) {
            sections.add(
                    new EventsSection(
                            sortOption, StringIds.headerListTitle, subject::onNext));
        }
    }

    @Override
    public void addGiftRow(int titleRes, EventProgress rewardProgress,
                           List list) {

        // Claimability is captured when the row is built, so the tap picks the warning dialog or
        // the claim dialog from this value, not from later progress.
        final boolean claimable = rewardProgress.isClaimable();
        sections.add(
                ClaimAllRewardsSection.create(
                        titleRes, claimable, () -> onClaimChoice(claimable, rewardProgress, list)));
    }

    @Override
    public void addWeeklyQuest(
            WeeklyQuestDataHolder weeklyQuestData, List rewards,
            BkDeviceDate estimatedFinish, int weekIndex) {

        // Passes the current sort option as a snapshot; a later change shows only when the
        // sections are rebuilt.
        if (subject != null && isReadOnly()) {
            sections.add(
                    new WeeklyQuestsSection(
                            estimatedFinish,
                            rewards,
                            weekIndex,
                            weeklyQuestData,
                            this.sortOption,
                            () -> showWeeklyQuest(weeklyQuestData, estimatedFinish, weekIndex),
                            subject::onNext,
                            this::reloadOnCancel));
        }
    }

    @Override
    public void addHabitatSection(OwnedHabitat habitat, int salt) {
        // Selecting the habitat rows opens the habitat picker; salt goes to the section for the
        // item value of its resource row.
        sections.add(new HabitatSection(habitat, salt, this::openHabitatModal));
    }

    private void showWeeklyQuest(
            WeeklyQuestDataHolder weeklyQuestData,
            BkDeviceDate estimatedFinish,
            int weekIndex) {

        // Needs an activity and a session. The dialog shows the quests, a timer to the estimated
        // finish and a gauge at 0 for the given week; dismissing it shows an info message.
        if (getActivity() != null && createSession() != null) {

            final BkWeeklyQuestDialog dlg = new BkWeeklyQuestDialog(getActivity());
            dlg.showWeeklyQuests(weeklyQuestData);
            dlg.setOnDismissListener(dialog -> reloadOnDismiss());
            dlg.showTimer(estimatedFinish);
            dlg.updateGauge(0, weekIndex);
            dlg.show();
        }
    }

    private void openHabitatModal() {
        if (session != null && resultLauncher != null) {
            // The result returns through the launcher registered in onCreateView and goes to
            // onHabitatSelected.
            resultLauncher.launch(
                    ModalActivity.IntentBuilder.from(this).build(SummaryHabitatListFragment.class));
        }
    }

    private ActivityResultLauncher registerResultLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onHabitatSelected(result));
    }

    private void showConfirmDialog(EventProgress rewardProgress, List list) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The warning text gets a warning-sign prefix. Cancel is the neutral button, and
            // confirm leads to onConfirmClick.
            final String message =
                    ResourceManager.getInstance().getStringFromContext(activity, StringIds.claimWarning);
            final AlertDialogFactory.Builder builder =
                    new AlertDialogFactory.Builder()
                            .setTitleResId(StringIds.claimWarningTitle)
                            .setMessageText("\u26A0 " + message)
                            .setNeutralButtonResId(StringIds.cancel);
            builder.setPositiveButton(
                            StringIds.confirm,
                            (dialog, which) ->
                                    EventsFragment.this.onConfirmClick(
                                            rewardProgress, list, dialog, which))
                    .create(activity)
                    .show();
        }
    }

    private void showDailyRewards() {

        // Needs the host activity and a session; the dialog gets the base fragment's request
        // holder.
        if (getMainController() != null && createSession() != null) {
            BkDailyRewardsDialog w =
                    new BkDailyRewardsDialog(getMainController(), getRequestHolder());
            w.show();
        }
    }

    @Override
    public void applySortOption(String option) {
        // Stored before showEmptyState, so the empty state reflects the new option.
        this.sortOption = option;
        showEmptyState();
    }

    public boolean onMenuItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // Help toggles the sections and returns true without checking the presenter.
        if (itemId == MenuIds.help) {

            contentHelper.toggleSections();

        } else if (itemId == MenuIds.done && presenter != null) {

            // Returns at once and leaves sortOption and the menu checks as they are.
            presenter.toggleSortOrder();
            return true;

        } else if (itemId == MenuIds.sortAll && presenter != null) {

            // Each sort item updates the field, checks itself and tells the presenter. With a null
            // presenter these branches are skipped and the method returns false; for example,
            // tapping the claimable item before a presenter exists changes nothing.
            sortOption = "ALL_OPTION";
            item.setChecked(true);
            presenter.setSortOption("ALL_OPTION");
        } else if (itemId == MenuIds.sortClaimable && presenter != null) {

            sortOption = "CLAIMABLE_OPTION";
            item.setChecked(true);
            presenter.setSortOption("CLAIMABLE_OPTION");
        } else if (itemId == MenuIds.sortCollected && presenter != null) {

            sortOption = "COLLECTED_OPTION";
            item.setChecked(true);
            presenter.setSortOption("COLLECTED_OPTION");
        } else return false;

        return true;
    }

    private void initMenu(Menu menu) {

        // Checks the item matching the stored option, so a rebuilt menu shows the current filter.
        switch (sortOption) {
            case "COLLECTED_OPTION":
                menu.findItem(MenuIds.sortCollected).setChecked(true);
                break;
            case "CLAIMABLE_OPTION":
                menu.findItem(MenuIds.sortClaimable).setChecked(true);
                break;
            case "ALL_OPTION":
                menu.findItem(MenuIds.sortAll).setChecked(true);
                break;
            default:
                DumbDeveloperException.report("Not supported SortOption type: " + sortOption);
        }

        // Hidden when the feature flag read in onLoadData is off.
        if (!showLastTasks) {

            menu.findItem(MenuIds.sortCollected)
                    .setVisible(false);
        }

        final MenuItem searchItem =
                menu.findItem(
                        MenuIds
                                .search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        // The search view's text changes go to the presenter with this fragment as lifecycle
        // provider; without an action view or a presenter, search is not bound.
        if (searchView != null && presenter != null) {
            presenter.bindSearch(RxSearchView.queryTextChanges(searchView), this);
        }

        // Stored last, so resetSortOption sees the menu only once it is set up.
        this.menu = menu;
    }

    private Action makeCollectAction() {
        // Action for the empty-state rows: return to showing all events.
        return () -> resetSortOption();
    }

    private void onClaimChoice(boolean claimable, EventProgress progress, List list) {

        // Claimable progress first shows a warning and then the claim dialog with the sound flag
        // true; otherwise the claim dialog opens at once with the flag false.
        if (claimable) {
            showConfirmDialog(progress, list);
        } else {

            showRewardDialog(progress, list, false);
        }
    }

    private void resetSortOption() {

        // Does nothing without a presenter, so the field is never changed without the presenter
        // being told.
        if (presenter != null) {

            this.sortOption = "ALL_OPTION";
            presenter.setSortOption(this.sortOption);

            if (menu != null) {
                menu.findItem(MenuIds.sortAll).setChecked(true);
            }
        }
    }

    static void assignDialog(EventsFragment f, ModalDialog habitatDialog) {
        // Static helper the layout listener uses to clear the dialog after a lookup; passing null
        // sends later lookups back to the main content.
        f.habitatDialog = habitatDialog;
    }

    private void reloadOnDismiss() {
        // Shows the same fixed info message as reloadOnCancel.
        showInfoMessage(1607);
    }

    private void reloadOnCancel() {
        showInfoMessage(1607);
    }

    private void setActiveDialog(ModalDialog d) {
        // Stores the event dialog so attachLayoutListener searches inside it, then passes this
        // fragment to the tutorial again while an activity is attached.
        habitatDialog = d;

        if (getActivity() != null)
            session.getTutorial()
                    .dispatchEvent(
                            this
                    );
    }

    private void runAfterConfirm(BkBaseActivity activity, List list,
                                 boolean isSoundEnabled, Integer it) {

        // Only a result of 1 accepts the gifts; any other result does nothing. The sound plays
        // from the callback handed to acceptGifts.
        if (it.intValue() == 1) {
            TrackableEventManager t = null;

            if (createSession() != null) {
                t = createSession().getEventManager();
            }
            if (t != null) {
                t.acceptGifts(activity, list, () -> setSoundEnabled(isSoundEnabled));
            }
        }
    }

    /**
     * Not null only while a progress dialog should be showing; showLoading does nothing while it
     * is set, so repeated calls show a single dialog.
     */
    private DialogView loadingDialog;

    /**
     * Shows a progress dialog while the presenter works in the background.
     */
    @Override
    public void showLoading() {
        // Skipped when there is no activity or it is finishing, and the field stays null.
        if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog = new ProgressDialog.Builder(getActivity()).setMessage(getString(StringIds.loading_message)).build();
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next showLoading builds a new
        // one.
        loadingDialog = null;
    }
}
