package app.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.BuildingListFragment;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tutorial.TutorialTag;

/**
 * From the castle's buildings, the keep's Swordman row opens the unit's detail (its costs laid out) and the row's button
 * the recruiting screen; the amount typed there and its recruit button order the units on the stand-in server, and the
 * keep's queue row shows the time left; its button speeds the order up for the price its dialog names beside the gold.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitRecruitingTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recruitingOrdersTheUnitsOnTheServer() throws Exception {
        f = new GameFixture().login();
        GameActivity game = f.showGame();
        GameFixture.tap(game.findViewById(R.id.button_buildings_events));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof BuildingListFragment);
        RecyclerView buildings = GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView());
        GameFixture.waitFor(() -> buildings.getAdapter() != null && buildings.getAdapter().getItemCount() > 1);
        GameFixture.tap(GameFixture.row(buildings, "AvailableUpgradesSection", item -> String.valueOf(item).startsWith("Keep ")));

        // The keep's Swordman row (not its recruit button) opens the unit's detail with its costs.
        Fragment keep = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(keep.getView()), "building.section.UnitsSection") != null);
        Unit swordman = (Unit) GameSession2.getInstance().getGameState().units.findById(13);
        View unitRow = (View) GameFixture.tagged(GameFixture.findList(keep.getView()), TutorialTag.ofUnit(swordman, false).tagName()).getParent();
        while (!unitRow.hasOnClickListeners()) {
            unitRow = (View) unitRow.getParent();
        }
        GameFixture.tap(unitRow);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof UnitDetailFragment);
        Fragment detail = game.getFragmentPager().getCurrentFragment();
        RecyclerView detailList = GameFixture.findList(detail.getView());
        GameFixture.waitFor(() -> GameFixture.section(detailList, "UnitCostSection") != null);
        GameFixture.row(detailList, "UnitCostSection", item -> true); // the costs, bound
        GameFixture.save(game.getWindow().getDecorView(), "target/unit-detail.png");
        assertTrue(GameFixture.texts(GameFixture.row(detailList, "DescriptionSection", 0)).contains("A foot soldier for attack."));

        // Back on the keep, the row's recruit button opens the recruiting screen; the amount typed in its field, its
        // recruit button.
        game.onBackPressed();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() == keep);
        GameFixture.tagged(GameFixture.findList(keep.getView()), TutorialTag.ofUnit(swordman, false).tagName());
        GameFixture.findList(keep.getView()).scrollBy(0, 200); // as a finger scrolls the row up: the screen's buttons over it fade out
        GameFixture.frames(120); // and the fast scroller's thumb, shown by the scroll over the rows' right edge, hides after 1.5 s
        GameFixture.tap(GameFixture.findList(keep.getView()).findViewWithTag(TutorialTag.ofUnit(swordman, false).tagName()));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof UnitRecruitingFragment);
        Fragment recruiting = game.getFragmentPager().getCurrentFragment();
        RecyclerView recruitingList = GameFixture.findList(recruiting.getView());
        GameFixture.waitFor(() -> GameFixture.section(recruitingList, "UnitRecruitingSection") != null);
        View amountRow = GameFixture.row(recruitingList, "UnitRecruitingSection", item -> true);
        // Its slider spans the row: dragged by a finger to its middle, it sets about half the most units (17 of 33).
        SeekBar slider = GameFixture.find(amountRow, SeekBar.class);
        GameFixture.drag(slider, 0.5f);
        GameFixture.save(game.getWindow().getDecorView(), "target/recruit-slider.png");
        assertTrue(slider.getWidth() + " of " + amountRow.getWidth(), slider.getWidth() > amountRow.getWidth() * 3 / 4);
        assertTrue(slider.getProgress() + " of " + slider.getMax(), Math.abs(slider.getProgress() * 2 - slider.getMax()) <= 2);
        assertEquals(String.valueOf(1 + slider.getProgress()), GameFixture.find(amountRow, EditText.class).getText().toString()); // from one
        GameFixture.type(GameFixture.find(amountRow, EditText.class), 3);
        GameFixture.tap(recruiting.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getUnitOrders().isEmpty());
        assertEquals("[orderAmount=3]", f.serverData("HabitatUnitOrder", "orderAmount").toString());
        assertEquals("[unitId=13]", f.serverData("HabitatUnitOrder", "unitId").toString());

        // The order brings the castle's buildings back; there the keep's order row shows its units' time, their number
        // and the time left until the order is done.
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof BuildingListFragment // its view made again,
                && GameFixture.section(GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView()), "AvailableUpgradesSection") != null); // its rows loaded anew
        RecyclerView list = GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView());
        GameFixture.tap(GameFixture.row(list, "AvailableUpgradesSection", item -> String.valueOf(item).startsWith("Keep ")));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof BuildingDetailFragment);
        RecyclerView keepList = GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView());
        GameFixture.waitFor(() -> GameFixture.section(keepList, "UnitsRecruitingSection") != null);
        String texts = GameFixture.texts(GameFixture.row(keepList, "UnitsRecruitingSection", 0));
        Matcher row = Pattern.compile(" 3 (\\d\\d):(\\d\\d):(\\d\\d)\\|").matcher(texts);
        assertTrue(texts, row.find());
        long left = ((Integer.parseInt(row.group(1)) * 60 + Integer.parseInt(row.group(2))) * 60 + Integer.parseInt(row.group(3))) * 1000L;
        long due = ((HabitatUnitOrder) f.game.session.getHabitatList().getUnitOrders().getAt(0)).getCompleteDate().remainingMillis();
        assertTrue(left + " ms shown, " + due + " ms left", Math.abs(left - due) < 10_000);

        // The order row's button speeds it up: its dialog names the stand-in's price and the player's gold; Ok pays it.
        keepList.scrollBy(0, 400); // the row scrolled up from under the screen's buttons, which fade out
        GameFixture.frames(120);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.find(GameFixture.row(keepList, "UnitsRecruitingSection", 0), ImageButton.class));
        View ok = GameFixture.positiveButton(before);
        String asked = GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/unit-order-speed-up.png");
        Matcher price = Pattern.compile("Speed up recruiting\\|Speeding up the recruiting of 3 Swordman costs (\\d+) Gold\\. You have 500 Gold\\.").matcher(asked);
        assertTrue(asked, price.find());
        GameFixture.finger(ok);
        GameFixture.waitFor(() -> f.serverData("HabitatUnitOrder", "orderAmount").isEmpty());
        assertEquals(List.of("gold=" + (500 - Integer.parseInt(price.group(1)))), f.serverData("Player", "gold"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAmountFieldLeftEmptyShowsItsValueAgain() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        RecyclerView list = GameFixture.findList(f.openRecruiting(13)); // the swordmen's
        View amountRow = GameFixture.row(list, "UnitRecruitingSection", item -> true);
        GameFixture.drag(GameFixture.find(amountRow, SeekBar.class), 0.5f);
        EditText amount = GameFixture.find(amountRow, EditText.class);
        String chosen = amount.getText().toString();
        // A tap empties the field for typing; left a while and closed untyped, it shows the chosen amount again.
        GameFixture.finger(amount);
        GameFixture.frames(50);
        amount.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        GameFixture.frames(50);
        assertEquals(chosen, amount.getText().toString());
    }
}
