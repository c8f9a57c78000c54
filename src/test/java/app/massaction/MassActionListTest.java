package app.massaction;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.disband.DisbandUnitsMassActionFragment;
import app.upgrade2.UpgradeBuildingMassActionFragment;
import app.zenbelor.MerchantMassActionFragment;
import buff.BuffMassActionFragment;
import missions.ui.MissionsMassActionFragment;
import recruit.RecruitUnitsMassActionFragment;
import research.ResearchMassActionFragment;

import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallUnitsMassActionFragment;
import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInWorld;

/**
 * The mass-action hub lists the mass actions; a row opens its screen in the modal activity (the recruitment's and the
 * missions' rows among them; with two castles also those the world switches on).
 */
@RunWith(RobolectricTestRunner.class)
public class MassActionListTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theRecruitmentRowOpensTheMassRecruitScreen() throws Exception {
        f = new GameFixture().login();
        List<Object> opened = tapEachRow();
        assertTrue("opened " + opened, opened.contains(RecruitUnitsMassActionFragment.class));
        assertTrue("opened " + opened, opened.contains(MissionsMassActionFragment.class));
    }

    @Test
    public void withTwoCastlesTheSwitchedOnMassActionsOpen() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        List<Object> opened = tapEachRow();
        assertTrue("opened " + opened, opened.containsAll(List.of(DisbandUnitsMassActionFragment.class,
                RecallUnitsMassActionFragment.class, BuffMassActionFragment.class, MerchantMassActionFragment.class,
                UpgradeBuildingMassActionFragment.class, ResearchMassActionFragment.class)));
    }

    /** Taps each row of the hub (laid out); the screens the rows open, in order (null: none). */
    private List<Object> tapEachRow() throws InterruptedException {
        MassActionListFragment screen = f.open(new MassActionListFragment());
        RecyclerView list = find(screen.getView());
        GameFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<Object> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && row.itemView.performClick()) {
                Intent intent = shadowOf(f.activity).getNextStartedActivity();
                opened.add(intent == null ? null : intent.getSerializableExtra("fragment-class"));
            }
        }
        return opened;
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
