package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.lkclient.GameFixture;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** appevents.Ticker: the list sections' ticking rows are refreshed by the session timer's ticks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class TickerTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theRestockCountdownRowRefreshesWithTheSessionTimer() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        BuildingDetailFragment keep = f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(keep.getView()), "RestockResourceSection") != null);
        GameFixture.findList(keep.getView()).scrollBy(0, 10_000); // a swipe to the list's end, to the restock row
        GameFixture.frames(100); // the fast scroller, shown by the scroll, lies over the row's end till it hides
        GameFixture.finger(f.sectionRow("RestockResourceSection", 0));
        // After the restock its row waits for the next one (a ticking row).
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(keep.getView()), "RestockResourceSection")
                .toString().contains("TickSet : [0]"));

        RecyclerView list = GameFixture.findList(keep.getView());
        List<Integer> refreshed = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                refreshed.add(positionStart);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the session timer's next tick
        assertTrue(refreshed.size() > 0);
    }
}
