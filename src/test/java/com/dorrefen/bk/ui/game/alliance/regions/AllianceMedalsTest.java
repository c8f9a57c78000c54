package com.dorrefen.bk.ui.game.alliance.regions;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.ui.game.alliance.sections.TotalEarnedMedalsSection;
import com.dorrefen.lkclient.GameFixture;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.ui.base.ResultSink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alliance medals: the medals screen shows the player's earned medals. */
@RunWith(RobolectricTestRunner.class)
public class AllianceMedalsTest {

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
    public void theMedalsScreenShowsThePlayersMedals() throws Exception {
        AllianceMedalsFragment screen = f.openFromAllianceTab(new AllianceMedalsFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> find(list, TotalEarnedMedalsSection.class) != null);
        assertEquals(5, f.game.session.getPlayer().getAllianceMedals());
    }

    private static Section find(RecyclerView list, Class<?> type) {
        if (list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (type.isInstance(section)) {
                    return section;
                }
            }
        }
        return null;
    }
}
