package com.dorrefen.bk.ui.game.alliance.buildings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.section.Section;
import app.sections3.TreasuryDepositSection;
import app.ui.base.ResultSink;

import alliance.AllianceFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import tutorial.TutorialTag;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The alliance's treasury: its building screen, and resources deposited from the castle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllianceTreasuryTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        f.server.getWorld().regions().enable(); // the alliance screen's region actions hold the treasury's row
        f.loginAsAllianceFounder();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void depositingMovesResourcesFromTheCastleToTheTreasury() throws Exception {
        // The alliance tab's treasury row opens the treasury, whose deposit row opens the deposits screen.
        GameActivity game = f.showGame();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        AllianceFragment alliance = f.shown(AllianceFragment.class);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(alliance.getView()), "RegionActionsSection") != null);
        GameFixture.tap(GameFixture.row(GameFixture.findList(alliance.getView()), "RegionActionsSection", row -> row instanceof Integer));
        AllianceBuildingDetailFragment screen = f.shown(AllianceBuildingDetailFragment.class);
        GameFixture.waitFor(() -> has(screen, TreasuryDepositSection.class));
        // The next level's costs: 500 copper beside copper's icon and name, no drawable's path as the name.
        View costs = GameFixture.row(GameFixture.findList(screen.getView()), "BuildingUpgradeRequirementSection", 1);
        assertTrue(GameFixture.texts(costs), GameFixture.texts(costs).startsWith("Copper|500|"));
        assertNotNull(((ImageView) costs.findViewById(R.id.VALUES_ICON)).getDrawable());
        GameFixture.tap(GameFixture.row(GameFixture.findList(screen.getView()), "TreasuryDepositSection", row -> true));
        AllianceDepositsFragment deposits = f.shown(AllianceDepositsFragment.class);
        RecyclerView list = GameFixture.findList(deposits.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "AvailableResourcesToDepositSection") != null);
        long copper = f.game.session.getHabitatList().getResources().getResource(5).getAmount();
        // The rows offer what the treasury takes: copper, silver, gold and rubies (then the button row), no wood or stone.
        assertEquals(5, GameFixture.section(list, "AvailableResourcesToDepositSection").itemCount2());

        // Down to the expected coins and back up: the rows' fields are laid out again, recycled among the rows.
        GameFixture.row(list, "ExpectedAllianceCoinsSection", 0);
        GameFixture.row(list, "PlayerDepositResourcesSection", 0);
        assertEquals("The resources are deposited from this castle. Tap it to choose another.|", GameFixture.texts(GameFixture.row(list, "PlayerDepositResourcesSection", 2)));
        // 60 typed into the silver row, 50 into the copper row: each field shows what was typed, within its own
        // row's limit (100 silver held); 101 silver, over it, is refused.
        EditText silver = GameFixture.find(GameFixture.row(list, "AvailableResourcesToDepositSection", 1), EditText.class);
        GameFixture.type(silver, 60);
        EditText copperField = GameFixture.find(GameFixture.row(list, "AvailableResourcesToDepositSection", 0), EditText.class);
        GameFixture.type(copperField, 50);
        assertEquals("60 50", silver.getText() + " " + copperField.getText());
        GameFixture.type(silver, 101);
        assertEquals("60", silver.getText().toString());
        // The expected coins show; the deposit button sends what the fields show.
        assertEquals("|0|", GameFixture.texts(GameFixture.row(list, "ExpectedAllianceCoinsSection", 0))); // 1000 copper, 500 silver a coin
        View deposit = deposits.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName());
        assertEquals(R.drawable.depositFab, GameFixture.icon(deposit)); // its Deposit placeholder
        GameFixture.save(deposits.requireActivity().getWindow().getDecorView(), "target/alliance-deposit.png");
        GameFixture.tap(deposit);
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().treasury(5) == 50
                && f.server.getWorld().alliance().world().treasury(6) == 60);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(5).getAmount() < copper);
    }

    private static boolean has(AllianceBuildingDetailFragment screen, Class<?> type) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list == null || list.getAdapter() == null) {
            return false;
        }
        for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
            if (type.isInstance(section)) {
                return true;
            }
        }
        return false;
    }
}
