/*
 * Robolectric tests that bookmark habitats of the fixture's server map through
 * HighlightedHabitats, then open the bookmarks screen from the game activity and drive it like a
 * user would. They wait for the list's sections to appear, tap rows and overflow menu items, and
 * confirm or cancel dialogs. Each test gets a freshly logged-in GameFixture from login, and stop
 * releases it afterwards. The static helpers find a list row by its text, the first section of a
 * given class in the list's adapter, and the titles of the checked menu items.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.ui.base.ResultSink;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.lkclient.GameFixture;

import habitat.state.HighlightedHabitats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInMap;

/**
 * A bookmarked (highlighted) habitat is listed on the bookmarks screen with its data from the server
 * (HabitatAction/habitatArrayInformation); the screen's menu groups the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * Set anew before every test and read by every test for its session, database, server and game
     * activity.
     */
    private GameFixture f;

    @Before
    public void login() throws Exception {
        // Runs before each test body, since toggleHabitat needs the logged-in session's database.
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        // As an @After method it runs even when the test body fails, so a failing test does not
        // leave its fixture running.
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBookmarksScreenListsTheHighlightedHabitat() throws Exception {
        // The highlight button of a habitat (habitat info, troop movement details).
        PublicHabitat neighbour = f.game.session.getDatabase().getPublicHabitat(StandInMap.NEIGHBOUR_HABITAT_ID);
        // The bookmark is made before GameActivity is built, so the screen finds it when it opens.
        new HighlightedHabitats(f.game.session).toggleHabitat(neighbour);
        // The drawer's and toolbar's bookmarks action opens the screen as a modal one.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.getHighlightedHabitatsAction().call();
        // The action only starts an intent under Robolectric; the test builds ModalActivity from
        // that intent and takes the screen by the tag "modal_fragment".
        Intent opened = shadowOf(game).getNextStartedActivity();
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, opened).setup().get();
        HighlightedHabitatsFragment screen = (HighlightedHabitatsFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // The index fills asynchronously, so this polls until it exists and holds exactly the one
        // bookmarked habitat.
        GameFixture.waitFor(() -> HighlightedHabitatIndex.getInstance() != null && HighlightedHabitatIndex.getInstance().getHabitats().size() == 1);
        assertEquals("Neighbour Castle", ((HighlightedHabitat) HighlightedHabitatIndex.getInstance().getHabitats().get(StandInMap.NEIGHBOUR_HABITAT_ID)).getName());
        GameFixture.waitFor(() -> section(screen, DiplomacyBookmarksSection.class) != null);
        // The diplomacy group's row opens the group's habitats (the detail screen, modal).
        int diplomacy = ((Map.Entry<Integer, ?>) section(screen, DiplomacyBookmarksSection.class).getItem(0)).getKey();
        GameFixture.clickRow(GameFixture.findList(screen.getView()), screen.getString(DiplomacyUtils.getDiplomacyColorRes(diplomacy)));
        // The detail screen is started for a result, so its intent is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        ModalActivity detailHost = Robolectric.buildActivity(ModalActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        HighlightedHabitatsDetailFragment detail = (HighlightedHabitatsDetailFragment) detailHost.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> GameFixture.texts(detail.getView()).contains("Neighbour Castle"));
        // Its copy-all button (its words on its disc, looked at) copies the group's habitats.
        View copyAll = GameFixture.fab(detail.getView(), 1);
        GameFixture.waitFor(copyAll::isShown);
        assertEquals(com.dorrefen.bk.R.drawable.copyAllIcon, GameFixture.icon(copyAll));
        GameFixture.save(detailHost.getWindow().getDecorView(), "target/bookmarks-group.png");
        // The window's texts are joined by bars, so the title and the group subtitle must appear
        // as adjacent texts.
        assertTrue(GameFixture.texts(detailHost.getWindow().getDecorView()).contains("|Habitats|Diplomacy neutral|")); // the title's subtitle, the group
        GameFixture.finger(copyAll);
        // Copying is checked only through the clipboard history's newest entry, which must exist
        // and name the habitat.
        GameFixture.waitFor(() -> app.errors.ClipboardHistory.getEntries().length > 0
                && app.errors.ClipboardHistory.getEntries()[0].contains("Neighbour Castle"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGroupingChosenInTheMenuIsTheOneCheckedAndRegroupsTheList() throws Exception {
        // Same single bookmark as the first test, but the screens are shown through the fixture's
        // showGame and showModal helpers.
        new HighlightedHabitats(f.game.session).toggleHabitat(f.game.session.getDatabase().getPublicHabitat(StandInMap.NEIGHBOUR_HABITAT_ID));
        f.showGame();
        f.activity.getHighlightedHabitatsAction().call();
        HighlightedHabitatsFragment screen = (HighlightedHabitatsFragment) GameFixture.showModal(f.activity);
        GameFixture.waitFor(() -> section(screen, DiplomacyBookmarksSection.class) != null);
        // By player (I3), then by diplomacy (G3) again: the list regroups, and only the grouping chosen last is checked.
        chooseInMenu(screen, "I3");
        GameFixture.waitFor(() -> section(screen, PlayerBookmarksSection.class) != null);
        // List.of fails on any extra checked item, so this also proves the previous grouping was
        // unchecked.
        assertEquals(List.of("I3"), checkedGroupings(screen));
        chooseInMenu(screen, "G3");
        GameFixture.waitFor(() -> section(screen, DiplomacyBookmarksSection.class) != null);
        assertEquals(List.of("G3"), checkedGroupings(screen));
    }

    /**
     * A bookmark group's screen, by a finger at 480x800: its menu's "Remove selected" removes the one habitat chosen by a
     * long press, "Clear all" (not confirmed: nothing is removed) empties the group.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGroupsMenuRemovesTheSelectedHabitatAndClearsTheGroup() throws Exception {
        HighlightedHabitats bookmarks = new HighlightedHabitats(f.game.session);
        bookmarks.toggleHabitat(f.game.session.getDatabase().getPublicHabitat(StandInMap.NEIGHBOUR_HABITAT_ID));
        // Both habitats fall in the same neutral diplomacy group, so the group screen lists two
        // rows.
        bookmarks.toggleHabitat(f.game.session.getDatabase().getPublicHabitat(StandInMap.FREE_HABITAT_ID));
        f.showGame();
        f.activity.getHighlightedHabitatsAction().call();
        HighlightedHabitatsFragment screen = (HighlightedHabitatsFragment) GameFixture.showModal(f.activity);
        GameFixture.waitFor(() -> section(screen, DiplomacyBookmarksSection.class) != null);
        GameFixture.finger(rowShowing(screen, "Diplomacy neutral")); // the group of both
        HighlightedHabitatsDetailFragment detail = (HighlightedHabitatsDetailFragment) GameFixture.showModal(screen.requireActivity());
        GameFixture.waitFor(() -> GameFixture.texts(detail.getView()).contains("Neighbour Castle|"));
        GameFixture.longPress(rowShowing(detail, "Neighbour Castle"));
        GameFixture.save(detail.requireActivity().getWindow().getDecorView(), "target/bookmark-group.png");
        chooseInMenu(detail.requireActivity(), "Remove selected");
        // The positive button is taken before the message check, and tapping it removes only the
        // long-pressed habitat.
        View remove = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Remove the selected habitats from the highlighted habitats?"));
        GameFixture.finger(remove);
        // After removal the set must equal exactly the free habitat's id, so the other bookmark is
        // untouched.
        GameFixture.waitFor(() -> bookmarks.getHighlightedHabitatIds().equals(java.util.Set.of(StandInMap.FREE_HABITAT_ID)));
        GameFixture.waitFor(() -> !GameFixture.texts(detail.getView()).contains("Neighbour Castle|"));

        chooseInMenu(detail.requireActivity(), "Clear all");
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(GameFixture.dialogShows("Remove all habitats of this list from the highlighted habitats?"));
        GameFixture.finger(confirm.findViewById(R.id.negative_button)); // cancelled
        assertEquals(java.util.Set.of(StandInMap.FREE_HABITAT_ID), bookmarks.getHighlightedHabitatIds());
        // Clear all is chosen again, and this time its confirmation is accepted, emptying the
        // bookmark set.
        chooseInMenu(detail.requireActivity(), "Clear all");
        GameFixture.finger(GameFixture.positiveButton(confirm));
        GameFixture.waitFor(() -> bookmarks.getHighlightedHabitatIds().isEmpty());
    }

    /**
     * Scans only the RecyclerView's attached children, so the row must be on screen. Requiring a
     * bar after the text means the text must end one of the row's texts. Throws AssertionError
     * when no attached row shows it.
     */
    private static View rowShowing(androidx.fragment.app.Fragment screen, String text) {
        RecyclerView list = GameFixture.findList(screen.getView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (GameFixture.texts(list.getChildAt(i)).contains(text + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** Taps the toolbar's overflow button, then the row of the menu's item with this title. */
    private static void chooseInMenu(HighlightedHabitatsFragment screen, String title) throws Exception {
        // The fragment overload just forwards to its host activity.
        chooseInMenu(screen.requireActivity(), title);
    }

    private static void chooseInMenu(android.app.Activity host, String title) throws Exception {
        ActionMenuView actions = GameFixture.find(host.getWindow().getDecorView(), ActionMenuView.class);
        // The overflow button is taken as the last child of the toolbar's ActionMenuView.
        GameFixture.finger(actions.getChildAt(actions.getChildCount() - 1));
        // The overflow menu is a popup window, so it is looked up through the application's shadow
        // rather than the activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GameFixture.save(menu.getRootView(), "target/bookmarks-menu.png");
        // findFirst().get() throws NoSuchElementException when no menu row carries this title.
        GameFixture.finger(GameFixture.findAll(menu, TextView.class).stream().filter(t -> t.getText().toString().equals(title)).findFirst().get());
        GameFixture.frames(10); // a list row's tap runs after the tap timeout
    }

    private static List<String> checkedGroupings(HighlightedHabitatsFragment screen) {
        // Reads the activity's options menu as the shadow holds it, so it covers every item, not
        // only those shown in the popup.
        Menu menu = shadowOf(screen.requireActivity()).getOptionsMenu();
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                checked.add(menu.getItem(i).getTitle().toString());
            }
        }
        return checked;
    }

    /**
     * Returns null until the list and its adapter exist, which lets waitFor poll it while the
     * screen loads.
     */
    private static Section section(HighlightedHabitatsFragment screen, Class<?> type) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list != null && list.getAdapter() != null) {
            // The adapter is cast to ResultSink to reach its sections; the first section of the
            // given class wins.
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (type.isInstance(section)) {
                    return section;
                }
            }
        }
        return null;
    }
}
