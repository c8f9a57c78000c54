package com.dorrefen.bk.ui.game.alliance.regions.shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alliance shop: the player's alliance medals buy an offer of the listing. */
@RunWith(RobolectricTestRunner.class)
public class AllianceShopTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void buyingAnOfferSpendsMedalsAndFillsTheTreasury() throws Exception {
        AllianceShopFragment screen = f.openFromAllianceTab(new AllianceShopFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The rows' buttons: the shop info, then the offers' purchase buttons (the treasury's wood first).
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            findButtons(list.getChildAt(i), buttons);
        }
        buttons.get(1).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().treasury(1) == 500);
        assertEquals(3, f.server.getWorld().alliance().world().medals());
    }

    private static void findButtons(View view, List<View> buttons) {
        if (view instanceof ImageButton && view.hasOnClickListeners()) {
            buttons.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findButtons(((ViewGroup) view).getChildAt(i), buttons);
        }
    }
}
