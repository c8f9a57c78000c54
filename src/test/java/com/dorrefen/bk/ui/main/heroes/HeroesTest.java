package com.dorrefen.bk.ui.main.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.castle.hero.CallHeroFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.bk.ui.main.heroes.overview.LordOverviewFragment;
import com.dorrefen.bk.ui.main.heroes.selection.HeroSelectionFragment;
import com.dorrefen.bk.ui.main.heroes.upgradepieces.UpgradePiecesFragment;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.lkclient.GameFixture;

import app.priterix.PriteRixFragment;
import game.modifiers.HeroToHabitat;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import tutorial.TutorialTag;
import app.section.Section;
import app.ui.base.ResultSink;
import app.support.MenuIds;
import app.support.StringIds;
import app.ui.base.SectionList;
import server.StandInHeroes;
import server.StandInWorld;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The heroes screens (drawer "heroes" and "upgrade pieces", hero detail, hero selection) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HeroesTest {

    /** The player's second castle, which no hero holds. */
    private static final int WESTWATCH = 30;

    /**
     * One fixture per test: built and logged in by login, stopped by stop.
     */
    private GameFixture f;

    @Before
    public void login() throws Exception {
        // A new fixture for each test, so no world state carries over from one test to the next.
        f = new GameFixture();
        // The second castle goes into the world before login, so it is there when the player logs
        // in; its id 30 is what the travel test picks its row by.
        f.server.getWorld().habitats().add(WESTWATCH, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        // Logs in only after the world is complete; the tests then open their screens on a
        // logged-in session.
        f.login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void overviewListsTheOwnHeroesAndTheLockedOne() throws Exception {
        // The overview opened on its own, without the game screen, through the same intent the
        // program builds.
        Fragment screen = showModal(LordOverviewFragment.class, null);
        // The locked section is waited for first; once it is shown, the available one is checked
        // alongside it.
        GameFixture.waitFor(() -> section(screen, "LockedLordsListSection") != null);
        // Two of the player's own heroes, Arthur and Percival; Merlin is the one locked hero
        // counted next.
        assertEquals(2, section(screen, "AvailableLordsListSection").itemCount2());
        assertEquals(1, section(screen, "LockedLordsListSection").itemCount2());
    }

    @Test
    public void overviewSearchKeepsTheHeroesWithTheName() throws Exception {
        Fragment screen = showModal(LordOverviewFragment.class, null);
        GameFixture.waitFor(() -> section(screen, "AvailableLordsListSection") != null);
        // The toolbar's search field (the shared search menu): a name no hero has empties the list, a hero's name
        // lists that hero again.
        SearchView search = (SearchView) shadowOf(screen.getActivity()).getOptionsMenu().findItem(MenuIds.search).getActionView();
        // A name no hero has: the wait below expects the whole section to go, not an empty one to
        // stay.
        search.setQuery("Nobody", false);
        GameFixture.waitFor(() -> section(screen, "AvailableLordsListSection") == null);
        // Lower case on purpose: the wait for one row shows the search matches "Arthur" regardless
        // of case.
        search.setQuery("arthur", false);
        GameFixture.waitFor(() -> section(screen, "AvailableLordsListSection") != null
                && section(screen, "AvailableLordsListSection").itemCount2() == 1);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void overviewSearchKeepsTheTurnedOrder() throws Exception {
        Fragment screen = showModal(LordOverviewFragment.class, null);
        // order gives 0 until both rows are laid out, so this waits for the list to fill.
        GameFixture.waitFor(() -> order(screen) != 0);
        // The starting sign, e.g. -1 when Arthur is above Percival; Reset must turn it to +1.
        int shown = order(screen);
        // The menu's Reset turns the order round; a search that both names match keeps that order.
        assertTrue(shadowOf(screen.getActivity()).getOptionsMenu().performIdentifierAction(MenuIds.reset, 0));
        // Waits for the sign to flip, e.g. from -1 to +1.
        GameFixture.waitFor(() -> order(screen) == -shown);
        ((SearchView) shadowOf(screen.getActivity()).getOptionsMenu().findItem(MenuIds.search).getActionView()).setQuery("r", false);
        // "r" is in both names, so both rows stay; the description section's absence shows the
        // search has been applied.
        GameFixture.waitFor(() -> section(screen, "LordsDescriptionSection") == null && order(screen) != 0);
        // The list's texts are the failure message, so a wrong order shows what was on screen.
        assertEquals(GameFixture.texts(GameFixture.findList(screen.getView())), -shown, order(screen));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void travelAssignsTheHeroToTheFreeCastleAndGoldEndsTheJourney() throws Exception {
        // The game screen's drawer opens the heroes; Arthur's travel button opens the hero selection for a result.
        f.showGame();
        // The drawer entry is found by its shown title, the localised heroes string.
        Fragment overview = f.openFromDrawer(RuntimeEnvironment.getApplication().getString(StringIds.heroes));
        GameFixture.waitFor(() -> section(overview, "AvailableLordsListSection") != null);
        // The header's hero rank shows its name, not its identifier.
        String header = GameFixture.texts(GameFixture.findList(overview.getView()));
        // The rank must be resolved to its name; a raw "HeroRank" identifier in the text fails.
        assertTrue(header, header.contains("Squire ") && !header.contains("HeroRank"));
        assertTrue(header, header.contains("|Arthur|In the hall of fame|")); // in no castle yet
        // find returns the first enabled BkImageButton depth-first, which is Arthur's travel
        // button here.
        GameFixture.finger(find(overview.getView(), BkImageButton.class));
        // Robolectric only records the started activity, so the test builds the selection's
        // ModalActivity from that intent itself.
        ShadowActivity.IntentForResult opened = shadowOf(overview.getActivity()).getNextStartedActivityForResult();
        ModalActivity selectionHost = Robolectric.buildActivity(ModalActivity.class, opened.intent).setup().get();
        HeroSelectionFragment selection = (HeroSelectionFragment) selectionHost.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // The castles' section appearing means the selection has its data and can take a tap.
        GameFixture.waitFor(() -> section(selection, "HabitatsSelectionSection") != null);

        // The second castle's row (laid out; Percival holds the first), the confirm button and the dialog's OK return
        // the castle to the overview.
        GameFixture.tap(GameFixture.row(GameFixture.findList(selection.getView()), "HabitatsSelectionSection",
                entry -> ((HeroToHabitat) entry).getHabitat().getId2() == WESTWATCH));
        // The first fab shows the confirm drawable before the confirm is pressed.
        assertEquals(R.drawable.fab_confirm, GameFixture.icon(GameFixture.fab(selection.getView(), 0))); // its OK placeholder
        // A screenshot under target for inspection; native graphics mode makes it render real
        // pixels.
        GameFixture.save(selectionHost.getWindow().getDecorView(), "target/hero-selection.png");
        // The confirm fab is found by its tutorial tag, the same tag the tutorial uses to point at
        // it.
        GameFixture.tap(selection.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        assertTrue(GameFixture.dialogShows("Reassign hero") && GameFixture.dialogShows("Reassign Arthur to Westwatch?"));
        GameFixture.tap(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
        // The dialog's OK sets the result and finishes the selection host.
        assertTrue(selectionHost.isFinishing());
        // Delivers the selection's result code and intent to the overview, as the system would on
        // return.
        shadowOf(overview.getActivity()).receiveResult(opened.intent, shadowOf(selectionHost).getResultCode(),
                shadowOf(selectionHost).getResultIntent());

        // The server now holds player hero 1 (Arthur) at Westwatch.
        GameFixture.waitFor(() -> f.server.getWorld().heroes().playerHero(1)[1] == WESTWATCH);
        // The client's database follows once its first hero's getSpeed value reaches WESTWATCH;
        // the next screen reads from it.
        GameFixture.waitFor(() -> f.game.session.getDatabase().getHeroes().get(0).getSpeed() == WESTWATCH);

        // The overview, opened again, shows him travelling: his speed-up button asks the server for the price,
        // the gold dialog's button pays it.
        Fragment again = showModal(LordOverviewFragment.class, null);
        GameFixture.waitFor(() -> find(again.getView(), BkImageButton.class) != null);
        // While he travels, the same first enabled button is the speed-up, told apart by its
        // description.
        assertEquals(again.getString(StringIds.speed_up), find(again.getView(), BkImageButton.class).getContentDescription());
        GameFixture.finger(find(again.getView(), BkImageButton.class));
        // The price comes from the server, so the wait lasts until the gold dialog's first row is
        // shown.
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(MenuIds.panel_first_row) != null);
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/hero-journey-price.png");
        assertTrue(GameFixture.dialogShows("Finish this hero's journey now for 10 Gold? You have 500 Gold."));
        // The row's background is what takes the click that pays.
        ShadowDialog.getLatestDialog().findViewById(MenuIds.panel_first_row).findViewById(MenuIds.row_background).performClick();
        // A 0 in slot 3 of the server's player hero ends the journey; the castle stays Westwatch.
        GameFixture.waitFor(() -> f.server.getWorld().heroes().playerHero(1)[3] == 0);
        assertEquals(WESTWATCH, f.server.getWorld().heroes().playerHero(1)[1]);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void heroDetailFromTheOverviewShowsTheHerosDescription() throws Exception {
        f.showGame();
        Fragment overview = f.openFromDrawer(RuntimeEnvironment.getApplication().getString(StringIds.heroes));
        GameFixture.waitFor(() -> section(overview, "AvailableLordsListSection") != null);
        // Clicking the row starts the detail's ModalActivity, picked up by showModal on the
        // overview's activity.
        GameFixture.clickRow(GameFixture.findList(overview.getView()), "Arthur");
        Fragment detail = GameFixture.showModal(overview.getActivity());
        GameFixture.waitFor(() -> section(detail, "LordDescriptionSection") != null);
        View description = GameFixture.row(GameFixture.findList(detail.getView()), "LordDescriptionSection", 0);
        assertTrue(GameFixture.texts(description).contains("|Arthur leads your troops and strengthens the castle he holds.|"));
        GameFixture.save(detail.requireActivity().getWindow().getDecorView(), "target/arthur-detail.png");
        String header = GameFixture.texts(GameFixture.row(GameFixture.findList(detail.getView()), "HeroHeaderSection", 0));
        // Arthur's quality and level are read from the header row alone, not the whole list.
        assertTrue(header, header.contains("|Common|") && header.contains("|Hero level 1|")); // his quality and level
        assertTrue(GameFixture.texts(GameFixture.findList(detail.getView())).contains("|In the hall of fame|")); // his status: in no castle
        // His talents (scrolled to): the header tells whose they are, above his battle cry.
        GameFixture.row(GameFixture.findList(detail.getView()), "TalentsSection", 0);
        GameFixture.save(detail.requireActivity().getWindow().getDecorView(), "target/arthur-talents.png");
        String talents = GameFixture.texts(GameFixture.findList(detail.getView()));
        assertTrue(talents, talents.contains("|Your hero's talents|Battle Cry|"));
        // The locked Merlin's detail: his piece with the 2 of 5 collected.
        GameFixture.clickRow(GameFixture.findList(overview.getView()), "Merlin");
        Fragment merlin = GameFixture.showModal(overview.getActivity());
        GameFixture.waitFor(() -> section(merlin, "HeroPieceSection") != null);
        String pieces = GameFixture.texts(GameFixture.row(GameFixture.findList(merlin.getView()), "HeroPieceSection", 0));
        GameFixture.save(merlin.requireActivity().getWindow().getDecorView(), "target/merlin-detail.png");
        // "2/5" must close the row, with no unformatted "Pieces(" text left in it.
        assertTrue(pieces, pieces.endsWith("|2/5|") && !pieces.contains("Pieces("));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upgradePiecesTurnsThreeCommonPiecesIntoOneRare() throws Exception {
        // Cast so the test can reach the fragment's own type, not just Fragment.
        UpgradePiecesFragment screen = (UpgradePiecesFragment) showModal(UpgradePiecesFragment.class, null);
        GameFixture.waitFor(() -> section(screen, "ExchangePiecesSection") != null);
        // The common pieces' slider (7 owned, in steps of 3) spans its row: a finger drags it to its end, six pieces;
        // then the upgrade button and the cost dialog's OK.
        SeekBar slider = GameFixture.find(GameFixture.row(GameFixture.findList(screen.getView()), "ExchangePiecesSection", 0), SeekBar.class);
        // Dragged to the right end: with 7 common pieces in steps of 3 the slider's maximum is 2
        // steps, 6 pieces.
        GameFixture.drag(slider, 1f);
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/pieces-slider.png");
        assertTrue(GameFixture.texts(GameFixture.findList(screen.getView())).contains(
                "|Each slider gives pieces for pieces of better quality at the rate shown on it. Choose how many to give, then exchange them.|"));
        // 7 / 3 rounds down to 2 steps, so progress 2 means six pieces offered.
        assertEquals(2, slider.getProgress());
        assertEquals(R.drawable.fabUpgrade, GameFixture.icon(GameFixture.fab(screen.getView(), 0))); // its Upgrade placeholder
        // The upgrade fab opens the cost dialog; its OK sends the exchange.
        GameFixture.finger(GameFixture.fab(screen.getView(), 0));
        GameFixture.finger(GameFixture.positiveButton(null));

        // At 3 to 1, six common pieces give 2 rare ones, leaving 7 - 6 = 1 common.
        GameFixture.waitFor(() -> f.server.getWorld().heroes().pieces(StandInHeroes.RARE_PIECE) == 2);
        assertEquals(1, f.server.getWorld().heroes().pieces(StandInHeroes.COMMON_PIECE));
        // The client's piece list ends with three entries once it has taken in the exchange.
        GameFixture.waitFor(() -> f.game.session.getDatabase().getHeroPieces().size() == 3);
    }

    @Test
    public void heroDetailStartsTheSkillOfTheHeroInTheCastle() throws Exception {
        // Percival is the hero held in a castle, so his detail offers a skill start.
        Fragment detail = showModal(LordDetailFragment.class, LordDetailFragment.createBundle(StandInHeroes.PERCIVAL));
        String start = detail.getString(StringIds.startSkillButtonText);
        GameFixture.waitFor(() -> section(detail, "UnlockedSkillsSection") != null);
        // The skills section is below the screen: the list scrolls to it.
        RecyclerView list = GameFixture.findList(detail.getView());
        // A RecyclerView binds only rows near the screen, so the button exists only after
        // scrolling to the end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // button only matches an enabled BkImageButton, so a disabled start button keeps the wait
        // going.
        GameFixture.waitFor(() -> button(detail.getView(), start) != null);
        assertTrue(GameFixture.texts(list).contains("Battle Cry")); // the skill's name
        button(detail.getView(), start).performClick();

        // The server records one activation for player hero 2, Percival.
        GameFixture.waitFor(() -> f.server.getWorld().heroes().activations(2) == 1);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getHeroSkillActivations().size() == 1);
        // The hero skill reminder (type 114) is scheduled; its alarm goes off and its notification tells in words.
        AlarmManager alarms = (AlarmManager) f.game.getSystemService(Context.ALARM_SERVICE);
        // The alarm is scheduled after the server reply, so this polls for the one whose intent
        // carries type 114.
        GameFixture.waitFor(() -> shadowOf(alarms).getScheduledAlarms().stream()
                .anyMatch(alarm -> shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == 114));
        // Sends the alarm's PendingIntent directly instead of moving the clock to its trigger
        // time.
        shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == 114)
                .findFirst().orElseThrow().operation.send();
        NotificationManager notifications = (NotificationManager) f.game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the reminder is the only one posted.
        GameFixture.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hero skill ready", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Percival can use a skill again.", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("The skill of Percival is ready again. Open the hero to use it.",
                reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void callHeroReturnsTheChosenHeroForTheCastle() throws Exception {
        CallHeroFragment screen = (CallHeroFragment) showModal(CallHeroFragment.class,
                CallHeroFragment.createArguments(StandInWorld.HABITAT_ID));
        GameFixture.waitFor(() -> section(screen, "HeroSelectionSection") != null);
        // Both of the player's heroes are offered.
        assertEquals(2, section(screen, "HeroSelectionSection").itemCount2());
        // Arthur's row, the call button and the dialog's confirmation.
        screen.presenter.showHero((Hero) GameSession2.getInstance().getGameState().heroes.findById(StandInHeroes.ARTHUR));
        screen.presenter.refresh();
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();

        // The result intent is read from the shadow, since the activity only finishes and nothing
        // receives it.
        Intent result = shadowOf(screen.getActivity()).getResultIntent();
        assertTrue(screen.getActivity().isFinishing());
        assertEquals(StandInWorld.HABITAT_ID, result.getIntExtra("HabitatId", -1));
        assertEquals(1, result.getIntExtra("PlayerHeroId", -1));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journeySpeedUpWithTooLittleGoldTellsTheGoldMissingAndOwned() throws Exception {
        // At the server, before the game screen's start-up update: 4 of the 500 gold left, Arthur on his way.
        f.server.getWorld().spendGold(496);
        // Set at the server before showGame, so the game's first update already shows Arthur on
        // his way.
        f.server.getWorld().heroes().reassignHero("1", String.valueOf(WESTWATCH));
        f.showGame();
        Fragment overview = f.openFromDrawer(RuntimeEnvironment.getApplication().getString(StringIds.heroes));
        GameFixture.waitFor(() -> find(overview.getView(), BkImageButton.class) != null);
        GameFixture.finger(find(overview.getView(), BkImageButton.class)); // his speed-up: 10 gold
        // 10 - 4 = 6 gold missing, shown with the 4 owned.
        GameFixture.waitFor(() -> GameFixture.dialogShows("You need 6 more Gold. You have 4 Gold."));
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/hero-journey-gold-short.png");
        // Slot 3 still non-zero: the short gold sent no payment.
        assertTrue(f.server.getWorld().heroes().playerHero(1)[3] != 0); // still travelling: nothing paid
    }

    @Test
    public void skillReminderSwitchedOffIsKeptForTheHero() throws Exception {
        // Player hero 2, Percival, named for the screen's texts.
        PriteRixFragment screen = (PriteRixFragment) showModal(PriteRixFragment.class, PriteRixFragment.Companion.newInstance(2, "Percival"));
        GameFixture.waitFor(() -> section(screen, "LordsNotificationsSection") != null);
        // The reminder row's switch, turned off.
        screen.presenter.setReminderEnabled(false);

        assertTrue(screen.presenter.isReminderChanged());
        // The ignored heroes are kept in a string set under the session token followed by the key,
        // holding the player hero id "2".
        assertTrue(ResourceManager.getInstance().getDefaultPreferences().getStringSet(
                f.game.session.getToken() + "PREF_KEY_HERO_SKILL_IGNORE_REMINDER", new HashSet<>()).contains("2"));
    }

    /** Negative while Arthur's row is above Percival's, positive when below, 0 while not both shown. */
    private static int order(Fragment screen) {
        // No view yet gives an empty text and so an order of 0.
        String texts = screen.getView() == null ? "" : GameFixture.texts(GameFixture.findList(screen.getView()));
        // The bars around the name keep it from matching inside longer text.
        int arthur = texts.indexOf("|Arthur|");
        int percival = texts.indexOf("|Percival|");
        // E.g. Arthur at index 10 and Percival at 40 give -1; either missing gives 0.
        return arthur < 0 || percival < 0 ? 0 : Integer.compare(arthur, percival);
    }

    /** The enabled button with this description in the view tree, or null. */
    private static View button(View view, String description) {
        // Only enabled BkImageButtons count, so a button shown but disabled reads as absent.
        if (view instanceof BkImageButton && view.isEnabled() && description.contentEquals(view.getContentDescription())) {
            return view;
        }
        // Depth-first over the children; the first match found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the modal screen as the program does (ModalActivity) and returns it (HeroUpgradesTest too). */
    static Fragment showModal(Class<? extends Fragment> type, Bundle arguments) {
        // The same intent the program builds for a modal screen, with the fragment class and its
        // arguments.
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(arguments).build(type);
        // setup runs the activity through create, start and resume, so the fragment is attached on
        // return.
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        // The tag the host gives its fragment; a differently tagged fragment would give null.
        return host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }

    /**
     * The first enabled view of the type, depth-first; a disabled one is passed over but its
     * children are still searched.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isEnabled()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen's shown section of the class with this simple name, or null. */
    private static Section section(Fragment screen, String type) {
        // Null while the screen has no view or no list yet, so the callers can poll.
        RecyclerView list = screen.getView() == null ? null : GameFixture.findList(screen.getView());
        // The adapter is cast to ResultSink to reach its sections; a list without an adapter gives
        // null.
        SectionList sections = list == null || list.getAdapter() == null ? null : ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < sections.size(); i++) {
            // Matched by simple class name, so a test only needs the section's name, not its
            // class.
            if (sections.getSection(i).getClass().getSimpleName().equals(type)) {
                return sections.getSection(i);
            }
        }
        return null;
    }
}
