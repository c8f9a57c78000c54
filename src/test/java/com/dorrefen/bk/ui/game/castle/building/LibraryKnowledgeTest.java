/*
 * Checks that a knowledge row in the library's screen opens that knowledge's detail. The test logs
 * in, hosts the library's BuildingDetailFragment in a bare activity, and waits for the knowledge
 * section. It asserts the section holds two items, taps agriculture's row by its name, and checks
 * the started activity's fragment class and knowledge id 31.
 */
package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxTest;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.lkclient.GameFixture;

import knowledge.detail.KnowledgeDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInWorld;

/** The library's screen lists the knowledge it researches (ui.sections.KnowledgeSection); a row opens the knowledge. */
@RunWith(RobolectricTestRunner.class)
public class LibraryKnowledgeTest {

    /**
     * The logged-in game fixture, set by the test and stopped after it.
     */
    private GameFixture f;

    @After
    public void stop() {
        // Stopping ends the fixture's session, so the next test logs in afresh.
        f.stop();
    }

    @Test
    public void aKnowledgeRowOfTheLibraryOpensTheKnowledge() throws Exception {
        f = new GameFixture().login();
        InboxTest.Host host = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        BuildingDetailFragment library = BuildingDetailFragment.newInstance(StandInWorld.LIBRARY, 0, true);
        // commitNow makes the fragment's view exist at once, so the list can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        RecyclerView list = GameFixture.findList(library.getView());
        // The section is filled after the view exists, so the test polls until the adapter holds
        // it.
        GameFixture.waitFor(() -> GameFixture.section(list, "KnowledgeSection") != null);
        assertEquals(2, GameFixture.section(list, "KnowledgeSection").itemCount2()); // Agriculture and Stonework

        // The name is resolved through the host so it matches the text the row displays.
        Knowledge agriculture = (Knowledge) GameSession2.getInstance().getGameState().knowledge.findById(31);
        GameFixture.clickRow(list, agriculture.getName(host)); // the first knowledge row
        Intent opened = shadowOf(host).getNextStartedActivity();
        // Opening goes through a started activity whose extras carry the fragment class and its
        // arguments.
        assertEquals(KnowledgeDetailFragment.class, opened.getSerializableExtra("fragment-class"));
        // The id must be 31, the same knowledge looked up above.
        assertEquals(31, opened.getBundleExtra("fragment-arguments").getInt("ARG_KNOWLEDGE_ID"));
    }
}
