package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

import tutorial.TutorialTag;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The building list's upgrade action starts the next level's upgrade on the stand-in server; only that building's row
 * shows it, and a row's upgrade button (tapped as a finger does) pays it; a level the wood does not cover is refused.
 * The keep's screen shows a next level the castle cannot pay as such. The upgrade's dialogs show only their own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theQuarrysAndLumberjacksUpgradeButtonsStartTheUpgradesOfTheirRowsAlone() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/building-list.png");
        // Level 2 of the quarry costs 40 wood, of the lumberjack 40 stone (their screens show it): the rows' buttons.
        GameFixture.finger(GameFixture.find(f.buildingRow("Quarry"), BkImageButton.class));
        GameFixture.waitFor(() -> f.serverBuildingOrders().equals(List.of("Quarry 2")) && resource(1) == 460);
        // The upgrade's feedback: its text is the hidden string StringKeys.zt (left empty), the dialog shows its Ok alone.
        // A progress dialog may still show while the request ends: the wait is for the dialog with buttons.
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !shownButtons(ShadowDialog.getLatestDialog()).isEmpty());
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Ok"), shownButtons(feedback));
        GameFixture.finger(feedback.findViewById(R.id.positive_button));
        GameFixture.finger(GameFixture.find(f.buildingRow("Lumberjack"), BkImageButton.class));
        GameFixture.waitFor(() -> f.serverBuildingOrders().equals(List.of("Quarry 2", "Lumberjack 2")) && resource(2) == 460
                && f.game.session.getHabitatList().getBuildingQueue().size() == 2);
        assertEquals(460, resource(1));
        // The rows read a building's running upgrade by the key's hundreds: the keep's row shows its level.
        Building keep = (Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.KEEP);
        assertNull(f.game.session.getHabitatList().findBuildingUpgrade(keep));

        // The quarry's level 2 again: the stand-in refuses it, the error shows its OK alone.
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != feedback && ShadowDialog.getLatestDialog().isShowing()
                && !shownButtons(ShadowDialog.getLatestDialog()).isEmpty());
        Dialog lumberjackFeedback = ShadowDialog.getLatestDialog();
        GameFixture.finger(lumberjackFeedback.findViewById(R.id.positive_button));
        GameFixture.finger(GameFixture.find(f.buildingRow("Quarry"), BkImageButton.class));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != lumberjackFeedback && ShadowDialog.getLatestDialog().isShowing()
                && !shownButtons(ShadowDialog.getLatestDialog()).isEmpty());
        Dialog error = ShadowDialog.getLatestDialog();
        GameFixture.save(error.getWindow().getDecorView(), "target/upgrade-refused.png");
        assertTrue(GameFixture.texts(error.getWindow().getDecorView()).startsWith("Error|This building cannot be upgraded.|"));
        assertEquals(List.of("OK"), shownButtons(error));
        GameFixture.finger(error.findViewById(R.id.positive_button));
        assertFalse(error.isShowing());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theQuarrysUpgradeButtonIsRefusedWithTooLittleWood() throws Exception {
        f = new GameFixture();
        // 24 pushcarts (20 wood each) leave 20 of the 500 wood; the quarry's level 2 costs 40.
        f.server.getWorld().buildUnit("14", "24", String.valueOf(StandInWorld.HABITAT_ID));
        f.login();
        f.openBuildingList();
        BkImageButton upgrade = GameFixture.find(f.buildingRow("Quarry"), BkImageButton.class);
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/building-list-little-wood.png");
        assertFalse(upgrade.isEnabled());
        GameFixture.finger(upgrade);
        assertEquals(List.of(), f.serverBuildingOrders());
        assertEquals(20, resource(1));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKeepsScreenShowsTheWoodItsNextLevelLacks() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        // 30 swordmen recruited from the keep (15 wood each) leave 50 of the 500 wood; the keep's level 2 costs 60.
        View recruiting = f.openRecruiting(13); // the swordmen's
        GameFixture.type(GameFixture.find(GameFixture.row(GameFixture.findList(recruiting), "UnitRecruitingSection", item -> true), EditText.class), 30);
        GameFixture.tap(recruiting.findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() < 60);
        f.shown(BuildingListFragment.class);
        GameFixture.finger(f.buildingRow("Keep"));
        BuildingDetailFragment keep = f.shown(BuildingDetailFragment.class);
        // Its upgrade block: level 2's 60 wood in the colour of what is lacking, its 60 stone not.
        View costs = GameFixture.row(GameFixture.findList(keep.getView()), "BuildingUpgradeRequirementSection", 1);
        GameFixture.save(keep.getView(), "target/keep-upgrade.png");
        List<Integer> colours = GameFixture.findAll(costs, TextView.class).stream().filter(t -> t.getId() == R.id.VALUES_TEXT && t.getText().toString().equals("60"))
                .map(TextView::getCurrentTextColor).collect(Collectors.toList());
        assertEquals(List.of(ICell.INVALID_COLOR, ICell.BLACK_COLOR), colours);
        // Each cost names its resource.
        assertTrue(GameFixture.texts(costs), GameFixture.texts(costs).startsWith("Wood|60|Stone|60|"));
    }

    private static List<String> shownButtons(Dialog dialog) {
        return GameFixture.findAll(dialog.getWindow().getDecorView(), Button.class).stream().filter(View::isShown)
                .map(b -> b.getText().toString()).collect(Collectors.toList());
    }

    /** The castle's amount of the resource (1 wood, 2 stone). */
    private int resource(int id) {
        return f.game.session.getHabitatList().getResources().getResource(id).getAmount();
    }
}
