package com.dorrefen.bk.ui.game.castle.building;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.section.Section;
import app.ui.base.ResultSink;
import server.StandInWorld;

/** appevents.Ticker: the list sections' ticking rows are refreshed by the session timer's ticks. */
@RunWith(RobolectricTestRunner.class)
public class TickerTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theRestockCountdownRowRefreshesWithTheSessionTimer() throws Exception {
        f = new GameFixture().login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.settle(); // the game screen's start-up update answered, so that it undoes no later answer
        // The keep's screen in the castle tab; after a restock its restock row waits for the next one (a ticking row).
        BuildingDetailFragment keep = BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true);
        game.getFragmentPager().getCurrentFragment().openFragment(keep);
        GameFixture.waitFor(() -> keep.getView() != null && restockRow(keep) != null);
        keep.presenter.restock(); // the restock row's tap
        RecyclerView list = GameFixture.findList(keep.getView());
        for (int i = 0; i < list.getAdapter().getItemCount() && !restockRow(keep).toString().contains("TickSet : [0]"); i++) {
            list.scrollToPosition(i); // the row shows its countdown once it is on screen
            shadowOf(Looper.getMainLooper()).idle();
        }
        GameFixture.waitFor(() -> restockRow(keep).toString().contains("TickSet : [0]"));

        ResultSink adapter = (ResultSink) list.getAdapter();
        List<Integer> refreshed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                refreshed.add(positionStart);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the session timer's next tick
        GameFixture.waitFor(() -> refreshed.size() > 0); // under load the tick's refresh may come later
    }

    private static Section restockRow(BuildingDetailFragment screen) {
        ResultSink adapter = (ResultSink) GameFixture.findList(screen.getView()).getAdapter();
        for (int i = 0; i < adapter.getSections().size(); i++) {
            if (adapter.getSections().getSection(i).getClass().getSimpleName().equals("RestockResourceSection")) {
                return adapter.getSections().getSection(i);
            }
        }
        return null;
    }
}
