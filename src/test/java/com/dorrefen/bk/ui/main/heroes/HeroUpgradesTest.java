package com.dorrefen.bk.ui.main.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorrefen.bk.ui.main.heroes.HeroesTest.showModal;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.bk.ui.main.heroes.overview.LordOverviewFragment;
import com.dorrefen.bk.ui.main.heroes.selection.HeroSelectionFragment;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;
import app.support.StringIds;
import app.ui.callback.AllLordUpgradesFragment;

import server.StandInHeroes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Hero upgrades (HeroAction/batchHeroUpgrade) from the hero detail and the all-upgrades screen, and a hero's
 * removal from his castle from the overview, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroUpgradesTest {

    private static final int ARTHUR_2 = StandInHeroes.ARTHUR + 1;

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        // Arthur's second level: three common pieces, an hour.
        f.server.getWorld().heroes().addLevel(StandInHeroes.ARTHUR, ARTHUR_2, 2, new int[] {StandInHeroes.COMMON_PIECE, 3}, 3600);
        // Percival's second level: three common pieces (held) and a rare one (not held).
        f.server.getWorld().heroes().addLevel(StandInHeroes.PERCIVAL, StandInHeroes.PERCIVAL + 1, 2,
                new int[] {StandInHeroes.COMMON_PIECE, 3, StandInHeroes.RARE_PIECE, 1}, 3600);
        f.login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void heroDetailUpgradesArthurWithHisPiecesAndGoldEndsTheUpgrade() throws Exception {
        Fragment detail = showModal(LordDetailFragment.class, LordDetailFragment.createBundle(StandInHeroes.ARTHUR));
        View root = detail.getActivity().getWindow().getDecorView();
        String upgrade = detail.getString(R.string.stop);
        // The detail's upgrade button (the first fab) starts the upgrade.
        GameFixture.waitFor(() -> described(root, upgrade) != null);
        described(root, upgrade).performClick();

        GameFixture.waitFor(() -> f.server.getWorld().heroes().upgradeOrders(1).size() == 1);
        assertEquals(ARTHUR_2, f.server.getWorld().heroes().upgradeOrders(1).get(0)[0]);
        assertEquals(4, f.server.getWorld().heroes().pieces(StandInHeroes.COMMON_PIECE));
        GameFixture.waitFor(() -> f.game.session.getDatabase().getHeroUpgrades("1").size() == 1);

        // The button now speeds the running upgrade up: the gold dialog's OK ends it, Arthur is at his second level.
        String speedUp = detail.getString(R.string.speedup);
        GameFixture.waitFor(() -> described(root, speedUp) != null);
        Thread.sleep(1100); // the button takes one click a second
        described(root, speedUp).performClick();
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().heroes().upgradeOrders(1).isEmpty());
        assertEquals(ARTHUR_2, f.server.getWorld().heroes().playerHero(1)[0]);
    }

    /** Arthur's page, by a finger: the upgrade button starts his second level, the speed-up and its OK end it. */
    private void upgradeArthurByFinger() throws Exception {
        Fragment detail = showModal(LordDetailFragment.class, LordDetailFragment.createBundle(StandInHeroes.ARTHUR));
        View root = detail.getActivity().getWindow().getDecorView();
        String upgrade = detail.getString(R.string.stop);
        GameFixture.waitFor(() -> described(root, upgrade) != null);
        GameFixture.finger(described(root, upgrade));
        GameFixture.waitFor(() -> f.game.session.getDatabase().getHeroUpgrades("1").size() == 1);
        String speedUp = detail.getString(R.string.speedup);
        GameFixture.waitFor(() -> described(root, speedUp) != null);
        Thread.sleep(1100); // the button takes one click a second
        GameFixture.finger(described(root, speedUp));
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> f.game.session.getDatabase().getHeroUpgrades("1").isEmpty());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void heroDetailOfTheUpgradedArthurShowsHisSecondLevel() throws Exception {
        upgradeArthurByFinger();

        // Arthur's page, opened again: his second level in the header, and his status (he is the player's).
        Fragment again = showModal(LordDetailFragment.class, LordDetailFragment.createBundle(StandInHeroes.ARTHUR));
        GameFixture.waitFor(() -> again.getView() != null && GameFixture.section(GameFixture.findList(again.getView()), "HeroHeaderSection") != null);
        String header = GameFixture.texts(GameFixture.row(GameFixture.findList(again.getView()), "HeroHeaderSection", 0));
        assertTrue(header, header.contains("|Hero level 2|"));
        assertTrue(GameFixture.texts(GameFixture.findList(again.getView())).contains("|In the hall of fame|"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void overviewListsTheUpgradedArthurOnceAsThePlayers() throws Exception {
        upgradeArthurByFinger();

        // The overview: Arthur and Percival are the player's (neither also among the locked lords), Merlin is locked.
        Fragment overview = showModal(LordOverviewFragment.class, null);
        GameFixture.waitFor(() -> overview.getView() != null && GameFixture.section(GameFixture.findList(overview.getView()), "LockedLordsListSection") != null);
        RecyclerView list = GameFixture.findList(overview.getView());
        assertTrue(GameFixture.texts(list), GameFixture.texts(list).contains("|Arthur|In the hall of fame|"));
        assertEquals(2, GameFixture.section(list, "AvailableLordsListSection").itemCount2());
        assertEquals(1, GameFixture.section(list, "LockedLordsListSection").itemCount2());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void allLordUpgradesStartArthursUpgradeAndSpeedItUp() throws Exception {
        Fragment screen = showModal(AllLordUpgradesFragment.class, AllLordUpgradesFragment.Companion.createArguments(StandInHeroes.ARTHUR));
        String request = screen.getString(StringIds.requestUpgrade);
        // The second level's row: its request button starts the upgrade.
        GameFixture.waitFor(() -> described(screen.getView(), request) != null);
        String levels = GameFixture.texts(screen.getView());
        assertTrue(levels, levels.startsWith("Level 2|")); // the row's level
        described(screen.getView(), request).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().heroes().upgradeOrders(1).size() == 1);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getHeroUpgrades("1").size() == 1);

        // The list, opened again, gives the running upgrade's row a speed-up button: its gold dialog's OK ends it.
        Fragment again = showModal(AllLordUpgradesFragment.class, AllLordUpgradesFragment.Companion.createArguments(StandInHeroes.ARTHUR));
        String speedUp = again.getString(StringIds.speedUp);
        GameFixture.waitFor(() -> described(again.getView(), speedUp) != null);
        described(again.getView(), speedUp).performClick();
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button) != null);
        assertTrue(GameFixture.dialogShows("Speed up upgrade") && GameFixture.dialogShows("Speed up this upgrade for 20 Gold? You have 500 Gold."));
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().heroes().upgradeOrders(1).isEmpty());
        assertEquals(ARTHUR_2, f.server.getWorld().heroes().playerHero(1)[0]);
        // The list opened first follows: its row no longer offers the speed-up.
        GameFixture.waitFor(() -> described(screen.getView(), speedUp) == null);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void allLordUpgradesRequestNoUpgradeWhileARequiredPieceIsMissing() throws Exception {
        Fragment screen = showModal(AllLordUpgradesFragment.class, AllLordUpgradesFragment.Companion.createArguments(StandInHeroes.PERCIVAL));
        // The common pieces are met, the rare one is not: the second level's row offers no request.
        String unavailable = screen.getString(StringIds.upgradeUnavailable);
        GameFixture.waitFor(() -> described(screen.getView(), unavailable) != null);
        assertNull(described(screen.getView(), screen.getString(StringIds.requestUpgrade)));
    }

    @Test
    public void overviewRemovesPercivalFromTheCastle() throws Exception {
        Fragment overview = showModal(LordOverviewFragment.class, null);
        GameFixture.waitFor(() -> GameFixture.find(overview.getView(), BkImageButton.class) != null);
        // Percival's travel button (further down the list) opens the hero selection for a result.
        RecyclerView list = GameFixture.findList(overview.getView());
        ShadowActivity.IntentForResult opened = null;
        for (int i = 0; opened == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            GameFixture.waitFor(() -> true);
            for (BkImageButton button : GameFixture.findAll(list, BkImageButton.class)) {
                button.performClick();
                ShadowActivity.IntentForResult next = shadowOf(overview.getActivity()).getNextStartedActivityForResult();
                if (next != null && next.intent.getBundleExtra("fragment-arguments").getInt("HeroId") == StandInHeroes.PERCIVAL) {
                    opened = next;
                }
            }
        }
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, opened.intent).setup().get();
        HeroSelectionFragment selection = (HeroSelectionFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> selection.getView() != null && GameFixture.findList(selection.getView()) != null);
        // The hall of fame, the confirm button and the removal dialog's OK return the removal to the overview.
        selection.presenter.toggleHallOfFame();
        selection.presenter.confirmHeroAction();
        assertTrue(GameFixture.dialogShows("Remove hero") && GameFixture.dialogShows("Remove Percival from the castle?"));
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        shadowOf(overview.getActivity()).receiveResult(opened.intent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());

        GameFixture.waitFor(() -> f.server.getWorld().heroes().playerHero(2)[1] == -1);
    }

    /** The shown view with this content description, or null. */
    private static View described(View view, String description) {
        if (view.isShown() && description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = described(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
