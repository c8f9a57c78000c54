package app.welvera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.arrivaltime.SupportArrivalTimeFragment;
import app.comment.WelveRaCommentFragment;
import app.section.Section;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.units.UnitsFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInAlliance;
import server.StandInWorld;

/** The support bridge of the player's castle under attack, opened from the castle's units screen: its rounds (and their arrival planner), its comment and its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportBridgePlanTest {

    private GameFixture f;
    private GameActivity game;

    @Before
    public void attack() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().attackOnHabitat();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aPlannedRoundIsSavedAndCalculatedAgainFromTheTransits() throws Exception {
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers"); // the menu goes through the alliance's loads
        Fragment bridge = openBridge();
        GameFixture.waitFor(() -> row(bridge, "WelveRaBattleRoundSection", 0) != null);
        GameFixture.finger(row(bridge, "WelveRaBattleRoundSection", 0)); // the first round: its state goes from 0 to 1
        // The actions' second row: the publish toggle, then the save button.
        GameFixture.finger(GameFixture.findAll(row(bridge, "WelveRaActionsSection", 1), Button.class).get(1));
        GameFixture.waitFor(() -> bridge() != null && bridge().roundStates[0] == 1);
        // The first row's button calculates the rounds from the transits: none covers the first round.
        GameFixture.finger(GameFixture.findAll(row(bridge, "WelveRaActionsSection", 0), Button.class).get(0));
        GameFixture.waitFor(() -> bridge().roundStates[0] == 0);
    }

    @Test
    public void aRoundsArrivalButtonOpensTheArrivalPlanner() throws Exception {
        Fragment bridge = openBridge();
        GameFixture.waitFor(() -> row(bridge, "WelveRaBattleRoundSection", 1) != null);
        GameFixture.finger(GameFixture.find(row(bridge, "WelveRaBattleRoundSection", 1), ImageButton.class)); // the second round's arrival
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof SupportArrivalTimeFragment);
    }

    /** Saved on its screen, the comment is the stand-in's and, once Back leaves the screen, the Comment row's; a second replaces it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCommentWrittenOnItsScreenIsTheBridgesComment() throws Exception {
        Fragment bridge = openBridge();
        GameFixture.waitFor(() -> row(bridge, "CommentSection", 0) != null);
        writeComment(bridge, "Hold the gate");
        GameFixture.save(game.getWindow().getDecorView(), "target/bridge-comment.png");
        writeComment(bridge, "Open the gate");
    }

    /** The saved comment, opened again for editing, starts with its text, so an edit keeps what it does not change. */
    @Test
    public void theSavedCommentOpensForEditingWithItsText() throws Exception {
        Fragment bridge = openBridge();
        GameFixture.waitFor(() -> row(bridge, "CommentSection", 0) != null);
        writeComment(bridge, "Hold the gate");
        GameFixture.finger(row(bridge, "CommentSection", 0));
        ModalActivity host = GameFixture.picker(game);
        WelveRaCommentFragment screen = (WelveRaCommentFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // the edit button
        GameFixture.waitFor(() -> GameFixture.find(screen.getView(), EditText.class) != null);
        assertEquals("Hold the gate", GameFixture.find(screen.getView(), EditText.class).getText().toString());
    }

    /** The Comment row's tap opens the comment screen; its edit button, the text, Save, then Back: the row shows the text. */
    private void writeComment(Fragment bridge, String text) throws Exception {
        GameFixture.finger(row(bridge, "CommentSection", 0));
        ModalActivity host = GameFixture.picker(game);
        WelveRaCommentFragment screen = (WelveRaCommentFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // the edit button
        GameFixture.waitFor(() -> GameFixture.find(screen.getView(), EditText.class) != null);
        GameFixture.find(screen.getView(), EditText.class).setText(text);
        GameFixture.chooseInMenu(host, "Save");
        GameFixture.waitFor(() -> bridge() != null && text.equals(bridge().comment));
        GameFixture.waitFor(() -> GameFixture.texts(screen.getView()).contains("Comment length")); // the saved text shown, not edited
        host.getOnBackPressedDispatcher().onBackPressed();
        GameFixture.pickerResult(game, host);
        assertTrue(GameFixture.texts(row(bridge, "CommentSection", 0)), GameFixture.texts(row(bridge, "CommentSection", 0)).startsWith(text + "|"));
    }

    @Test
    public void thePublishedBridgesSettingsAreSavedOnBackAndItsToggleUnpublishesIt() throws Exception {
        Fragment bridge = openBridge();
        GameFixture.waitFor(() -> row(bridge, "WelveRaActionsSection", 1) != null);
        GameFixture.finger(GameFixture.findAll(row(bridge, "WelveRaActionsSection", 1), Button.class).get(0)); // publish
        // The published bridge's first row: its second button opens the settings.
        GameFixture.waitFor(() -> GameFixture.findAll(row(bridge, "WelveRaActionsSection", 0), Button.class).size() == 2);
        GameFixture.finger(GameFixture.findAll(row(bridge, "WelveRaActionsSection", 0), Button.class).get(1));
        SettingsFragment settings = (SettingsFragment) GameFixture.showModal(game);
        android.app.Activity host = settings.requireActivity();
        // Outside an alliance the one level offered is neutral (0), not ticked before.
        GameFixture.waitFor(() -> GameFixture.find(settings.getView(), CheckBox.class) != null);
        CheckBox neutral = GameFixture.find(settings.getView(), CheckBox.class);
        GameFixture.finger(neutral);
        settings.onBackPressed(); // the first back saves the changed settings
        GameFixture.waitFor(() -> f.server.getWorld().alliance().bridgeDiplomacyFilter() != null);
        int[] saved = f.server.getWorld().alliance().bridgeDiplomacyFilter();
        Arrays.sort(saved);
        assertArrayEquals(new int[] {0, 1, 2, 3, 5}, saved);
        GameFixture.waitFor(host::isFinishing);
        // Back on the bridge, its toggle unpublishes it.
        GameFixture.finger(GameFixture.findAll(row(bridge, "WelveRaActionsSection", 1), Button.class).get(0));
        GameFixture.waitFor(() -> !bridge().published);
    }

    private StandInAlliance.Bridge bridge() {
        return f.server.getWorld().alliance().bridge(StandInWorld.HABITAT_ID);
    }

    /** From Play, the castle's Battle button shows the units screen, whose overflow offers the bridge of the castle under attack. */
    private Fragment openBridge() throws Exception {
        f.login();
        game = f.showGame();
        GameFixture.finger(game.findViewById(R.id.button_battle));
        f.shown(UnitsFragment.class);
        GameFixture.save(game.getWindow().getDecorView(), "target/units-under-attack.png");
        GameFixture.chooseInMenu(game, "Support bridge");
        return f.shown(WelveRaFragment.class);
    }

    /** The row of the item of the screen's section of that name (the list scrolled to it), or null. */
    private static View row(Fragment screen, String sectionName, int item) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            Pair<Integer, Section> at = sections.getSectionWithOffset(position);
            if (at != null && sectionName.equals(at.second.sectionName()) && at.first == item + (at.second.hasHeader() ? 1 : 0)) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
                return row == null ? null : row.itemView;
            }
        }
        return null;
    }
}
