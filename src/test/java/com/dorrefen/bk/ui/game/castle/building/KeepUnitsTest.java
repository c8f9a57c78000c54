/*
 * Checks that a recruit button in the keep's units list opens that unit's recruiting. The test
 * logs in through a GameFixture and hosts the keep's BuildingDetailFragment in a bare activity. It
 * waits for the units section, then scrolls row by row until the swordman's tagged button is
 * bound, and taps it. The started activity's extras must name UnitRecruitingFragment and unit 13.
 * The test assigns the fixture and the @After method stops it, so stop relies on the test having
 * set f.
 */
package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxTest;
import app.unit.UnitRecruitingFragment;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tutorial.TutorialTag;
import server.StandInWorld;

/** The keep's screen lists the units it recruits (ui.sections.BuildingUnitsSection); a row's button opens the unit's recruiting. */
@RunWith(RobolectricTestRunner.class)
public class KeepUnitsTest {

    /**
     * The logged-in game fixture, created in each test and stopped after it.
     */
    private GameFixture f;

    /**
     * Runs after each test so that the fixture's session does not carry over into the next test.
     */
    @After
    public void stop() {
        f.stop();
    }

    /**
     * The 480x800dp screen fixes how many rows fit, which decides how much the scroll search and
     * the later scroll move.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theKeepsSwordmanButtonOpensItsRecruiting() throws Exception {
        f = new GameFixture().login();
        InboxTest.Host host = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        BuildingDetailFragment keep = BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, keep).commitNow();
        RecyclerView list = GameFixture.findList(keep.getView());
        // The sections arrive after the view is created, so the test polls until the units section
        // is part of the adapter.
        GameFixture.waitFor(() -> GameFixture.section(list, "building.section.UnitsSection") != null);

        // Unit 13 is read from the session's game state, so the tag is built the same way the row
        // builds it.
        Unit swordman = (Unit) GameSession2.getInstance().getGameState().units.findById(13);
        String tag = TutorialTag.ofUnit(swordman, false).tagName();
        View button = null;
        // RecyclerView only binds rows near the screen, so each position is scrolled to and the
        // main looper idled to lay it out before the tag lookup. The loop stops at the first
        // match, or leaves button null once every position has been tried.
        for (int i = 0; button == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            button = list.findViewWithTag(tag);
        }
        list.scrollBy(0, 200); // as a finger scrolls the row up: the screen's buttons over it fade out
        // These frames let the fade-out finish before the tap.
        GameFixture.frames(30);
        // The view is looked up again because scrolling can rebind rows, and the earlier reference
        // may no longer be the row's button.
        GameFixture.finger(list.findViewWithTag(tag));
        // The button starts an activity, and Robolectric records the intent, which carries the
        // fragment class and its arguments.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(UnitRecruitingFragment.class, opened.getSerializableExtra("fragment-class"));
        // The argument must be 13, the id the swordman was looked up by.
        assertEquals(13, opened.getBundleExtra("fragment-arguments").getInt("UNIT_ID_PARAM"));
    }
}
