package castle;

import forum.ForumTest;
import alliance.AllianceHomeTest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.habitat.info.HabitatInfoFragment;
import app.habitat.info.ReservationActionsSection;
import app.section.Section;
import app.sections3.CastleReservationSection;
import app.support.StringIds;
import app.ui.base.ResultSink;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.ui.game.castle.map.castle.reservation.AssignReservationMembersFragment;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInMap;
import server.StandInWorld;

/**
 * A member reserves the free castle from its habitat info (HabitatReservationAction/makeInquiry); the alliance's
 * reservation list shows the inquiry, and the leader accepts it there (changeStatusOfEntry) or deletes it
 * (deleteEntries). The leader assigns the castle to a member from the habitat info's assign screen (assignReservations).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ReservationsTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aReservationFromTheHabitatInfoIsListedAndAccepted() throws Exception {
        HabitatInfoFragment info = freeCastleInfo();
        tapAction(info, 0); // the reservation section's reserve row
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 1);

        CastleReservationsFragment list = reservations();
        View entry = GameFixture.row(GameFixture.findList(list.getView()), "CastleReservationSection", 0);
        GameFixture.frames(120); // the list's fast scroller, shown as it fills, hides again
        GameFixture.finger(GameFixture.find(entry, BkImageButton.class)); // the entry's accept button
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().get(0).isAccepted());
        // The habitat info's reserve row (the castle tab) now offers to cancel the reservation (deleteEntries).
        GameFixture.finger(((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(0).view);
        tapAction(f.shown(HabitatInfoFragment.class), 0);
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSettingsScreenChangesTheReservationsDuration() throws Exception {
        tapAction(freeCastleInfo(), 0);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 1);
        reservations();
        GameFixture.chooseInMenu(f.activity, "New reservation");
        ReservationSettingsFragment settings = f.shown(ReservationSettingsFragment.class);
        View days = GameFixture.row(GameFixture.findList(settings.getView()), "ReservationSliderSection", 1); // the duration row
        GameFixture.type(GameFixture.find(days, EditText.class), 7);
        GameFixture.save(settings.getView(), "target/reservations-settings.png");
        f.activity.onBackPressed(); // leaving the screen saves the change (AllianceAction/applyHabitatReservationSettings)
        GameFixture.waitFor(() -> days(f.game.session.getDatabase().getReservations().get(0)) == 7);
        // The list shows again with its toolbar: its title, and its overflow, whose item opens the settings again, with
        // the duration saved; back without a change shows the list again, whose search acts.
        CastleReservationsFragment list = listWithItsToolbar("target/reservations-after-settings.png");
        GameFixture.chooseInMenu(f.activity, "New reservation");
        View again = GameFixture.row(GameFixture.findList(f.shown(ReservationSettingsFragment.class).getView()), "ReservationSliderSection", 1);
        assertEquals("7", GameFixture.find(again, EditText.class).getText().toString());
        f.activity.onBackPressed();
        assertSame(list, listWithItsToolbar("target/reservations-after-settings-unchanged.png"));
        GameFixture.search(f.activity.findViewById(R.id.toolbar), "Nobody");
        GameFixture.waitFor(() -> section(list) == null);
    }

    /** The reservation list shown again, its toolbar showing its title, the search and the overflow (a picture saved). */
    private CastleReservationsFragment listWithItsToolbar(String picture) throws Exception {
        CastleReservationsFragment list = f.shown(CastleReservationsFragment.class);
        Toolbar toolbar = f.activity.findViewById(R.id.toolbar);
        GameFixture.waitFor(() -> GameFixture.texts(toolbar).contains(f.activity.getString(StringIds.reservationsTitle) + "|"));
        GameFixture.save(f.activity.getWindow().getDecorView(), picture);
        assertTrue(GameFixture.find(toolbar, android.widget.SearchView.class).isShown());
        assertTrue(GameFixture.find(toolbar, androidx.appcompat.widget.ActionMenuView.class).getChildCount() > 1);
        return list;
    }

    @Test
    public void aSelectedReservationIsDeletedFromTheList() throws Exception {
        tapAction(freeCastleInfo(), 0);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 1);
        CastleReservationsFragment list = reservations();
        GameFixture.chooseInMenu(f.activity, "Filter by date"); // the pending filter offers no selection
        GameFixture.chooseInMenu(f.activity, "Select items");
        GameFixture.waitFor(() -> section(list) != null);
        GameFixture.longPress(GameFixture.row(GameFixture.findList(list.getView()), "CastleReservationSection", 0)); // the entry, held
        GameFixture.save(list.getView(), "target/reservations-selected.png");
        GameFixture.chooseInMenu(f.activity, "Reservations"); // the selection's delete item (HabitatReservationAction/deleteEntries)
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 0 && section(list) == null);
    }

    @Test
    public void theListsSearchKeepsTheReservationsOfTheCastlesNamed() throws Exception {
        tapAction(freeCastleInfo(), 0);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 1);
        CastleReservationsFragment list = reservations();
        ForumTest.assertEachItemOnce(f.activity.<Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.newReservation);
        // The toolbar's search field: a name no castle has hides the reservation, the castle's name shows it again.
        GameFixture.search(f.activity.findViewById(R.id.toolbar), "Nobody");
        GameFixture.waitFor(() -> section(list) == null);
        GameFixture.search(f.activity.findViewById(R.id.toolbar), "free");
        GameFixture.waitFor(() -> section(list) != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLeaderAssignsTheFreeCastleToAMember() throws Exception {
        HabitatInfoFragment info = freeCastleInfo();
        GameFixture.waitFor(() -> actions(info) != null && actions(info).itemCount2() == 2); // reserve and assign
        GameFixture.row(GameFixture.findList(info.getView()), "ReservationActionsSection", 1);
        assertTrue(GameFixture.texts(GameFixture.findList(info.getView())).contains("|Reservation|Assign reservation|")); // the rows' header
        tapAction(info, 1);
        AssignReservationMembersFragment assign = f.shown(AssignReservationMembersFragment.class);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(assign.getView()), "AssignReservationMembersSection") != null);
        GameFixture.finger(GameFixture.find(GameFixture.row(GameFixture.findList(assign.getView()), "AssignReservationMembersSection", 0), CheckBox.class)); // the member's check box
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/reservations-assign.png");
        assertEquals(R.drawable.ic_assign, GameFixture.icon(GameFixture.fab(assign.getView(), 0))); // its placeholder, with its word
        GameFixture.finger(GameFixture.fab(assign.getView(), 0)); // the assign button (FAB 2) asks to confirm
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 1
                && f.game.session.getDatabase().getReservations().get(0).isAccepted());
    }

    /** Taps the habitat info's reservation row at this place (0 reserve, or cancel; 1 assign). */
    private static void tapAction(HabitatInfoFragment info, int index) throws InterruptedException {
        GameFixture.waitFor(() -> actions(info) != null);
        GameFixture.finger(GameFixture.row(GameFixture.findList(info.getView()), "ReservationActionsSection", index));
    }

    /** The alliance tab's reservations row: the reservation list, once it lists the entry. */
    private CastleReservationsFragment reservations() throws InterruptedException {
        AllianceHomeTest.openFromTab(f, StringIds.castle_reservations);
        CastleReservationsFragment list = f.shown(CastleReservationsFragment.class);
        GameFixture.waitFor(() -> section(list) != null);
        return list;
    }

    private static ReservationActionsSection actions(HabitatInfoFragment info) {
        return (ReservationActionsSection) GameFixture.section(GameFixture.findList(info.getView()), "ReservationActionsSection");
    }

    /** The habitat info of the free castle (a map tap); its answer brings the alliance founded on the server. */
    private HabitatInfoFragment freeCastleInfo() throws InterruptedException {
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInMap.FREE_HABITAT_ID);
        GameFixture.waitFor(() -> f.game.session.getPlayer().isInAlliance());
        return info;
    }

    private static long days(ReservationEntry entry) {
        return (entry.getExpirationDate().getTime() - entry.getReservationDate().getTime()) / (24 * 3600 * 1000L);
    }

    private static Section section(CastleReservationsFragment screen) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list != null && list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (section instanceof CastleReservationSection) {
                    return section;
                }
            }
        }
        return null;
    }
}
