/*
 * Turns on the call-hero feature on the server fixture, logs in, and opens the units screen from
 * the battle button. Its call-hero row starts the call-hero screen for a result; the test builds
 * that modal from the recorded intent. It ticks Arthur's row, presses the call button and confirms
 * the dialog. Robolectric returns no activity results, so the modal's result intent is fed back to
 * the game activity by hand. The test ends when element 1 of playerHero(1) on the server equals
 * the castle's id.
 */
package com.dorrefen.bk.ui.game.castle.units;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.castle.hero.CallHeroFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import alliance.AllianceHomeTest;
import hero.CallHeroSection;
import server.StandInHeroes;
import server.StandInFeatures;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The units screen's call-hero row: the hero chosen on the call-hero screen sets out for the castle (HeroAction/reassignHero). */
@RunWith(RobolectricTestRunner.class)
public class CallHeroFromUnitsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCalledHeroSetsOutForTheCastle() throws Exception {
        f = new GameFixture();
        // Set before login, so the loaded session has the feature and the units screen shows its
        // call-hero section.
        StandInFeatures.of(f.server.getWorld()).callHeroFromUnits = true;
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.findViewById(R.id.button_battle) != null);
        GameFixture.finger(game.findViewById(R.id.button_battle));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof UnitsFragment);
        UnitsFragment screen = (UnitsFragment) game.getFragmentPager().getCurrentFragment();
        // The section is awaited first, so the row click below finds the call-hero row.
        GameFixture.waitFor(() -> TroopsTest.find(screen, CallHeroSection.class) != null);
        GameFixture.clickRow(GameFixture.findList(screen.getView()), "Call hero");
        // The recorded intent is kept, because receiveResult later needs it to match the result to
        // this request.
        ShadowActivity.IntentForResult call = shadowOf(game).getNextStartedActivityForResult();

        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, call.intent).setup().get();
        CallHeroFragment hero = (CallHeroFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // Both the presenter and Arthur in the session's hero list must be present before his row
        // can be looked for.
        GameFixture.waitFor(() -> hero.presenter != null && GameSession2.getInstance().getGameState().heroes.findById(StandInHeroes.ARTHUR) != null);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(hero.getView(), "Arthur") != null);
        GameFixture.finger(GameFixture.find(AllianceHomeTest.scrollTo(hero.getView(), "Arthur"), CompoundButton.class)); // Arthur's row's check box
        // Before the call, the first fab shows the refresh icon.
        assertEquals(R.drawable.iconRefresh, GameFixture.icon(GameFixture.fab(hero.getView(), 0))); // its Call hero placeholder
        GameFixture.save(host.getWindow().getDecorView(), "target/call-hero.png");
        GameFixture.finger(GameFixture.fab(hero.getView(), 0)); // the call button
        // Confirms the dialog that the call button opens.
        GameFixture.finger(GameFixture.positiveButton(null));
        // Passes RESULT_OK and the modal's result intent back under the original request intent;
        // the game activity only learns of the call through this step.
        shadowOf(game).receiveResult(call.intent, Activity.RESULT_OK, shadowOf(host).getResultIntent());
        GameFixture.waitFor(() -> f.server.getWorld().heroes().playerHero(1)[1] == StandInWorld.HABITAT_ID);
    }
}
