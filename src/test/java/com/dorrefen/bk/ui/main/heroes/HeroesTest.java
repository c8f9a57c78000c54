package com.dorrefen.bk.ui.main.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.heroes.overview.LordOverviewFragment;
import com.dorrefen.lkclient.GameFixture;

import app.section.Section;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heroes screens (drawer "heroes" and "upgrade pieces", hero detail, hero selection) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HeroesTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void overviewListsTheOwnHeroAndTheLockedOne() throws Exception {
        Fragment screen = showModal(LordOverviewFragment.class, null);
        GameFixture.waitFor(() -> section(screen, "LockedLordsListSection") != null);
        assertEquals(1, section(screen, "AvailableLordsListSection").itemCount2());
        assertEquals(1, section(screen, "LockedLordsListSection").itemCount2());
    }

    /** Opens the modal screen as the program does (ModalActivity) and returns it. */
    private static Fragment showModal(Class<? extends Fragment> type, Bundle arguments) {
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(arguments).build(type);
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        return host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }

    /** The screen's shown section of the class with this simple name, or null. */
    private static Section section(Fragment screen, String type) {
        RecyclerView list = screen.getView() == null ? null : GameFixture.findList(screen.getView());
        SectionList sections = list == null || list.getAdapter() == null ? null : ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < sections.size(); i++) {
            if (sections.getSection(i).getClass().getSimpleName().equals(type)) {
                return sections.getSection(i);
            }
        }
        return null;
    }
}
