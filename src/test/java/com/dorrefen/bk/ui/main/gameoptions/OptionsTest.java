/*
 * Drives the game's option screens under Robolectric against the fixture's server and checks where
 * each change lands. Some tests host one screen directly in a ModalActivity and reach its
 * GameOptionSection or its list rows. Others open the screens from the game's drawer, as a user
 * would. Each test creates its own GameFixture and must log in before any screen is built, because
 * the screens read the logged-in session. The helpers read the list's rows as text, look up the
 * section holding an option, and read the notification bitmap the server stored.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.dd.plist.NSNumber;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.gameoptions.appicon.AppIconOptionsFragment;
import com.dorrefen.bk.ui.main.gameoptions.notifications.NotificationOptionsFragment;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInOptions;

/** The options screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Assigned by each test, because the first test has to prepare the server before it logs in;
     * stopServer stops it after every test.
     */
    private GameFixture fixture;

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void turningOffAPushOptionSendsTheNewBitmapWithTheDeviceRegistration() throws Exception {
        // The fixture is built without logging in, so the registration can be put on the server
        // before the login loads it.
        fixture = new GameFixture();
        // The account's push registration, as a device registered it before (the world list sends it back).
        fixture.server.getWorld().setDeviceToken("device-token", String.valueOf(GameOption.BATTLE_PUSH_HABITAT_LOST.getPushBit()));
        // The login comes after the token is set, so the session starts with only the habitat-lost
        // bit in its registration.
        fixture.login();
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .build(NotificationOptionsFragment.class);
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        // ModalActivity keeps its hosted fragment under the "modal_fragment" tag, and every test
        // here finds its screen by that tag.
        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // Its rows in words: the switch of all notifications (not all are on), the options' names.
        assertTrue(GameFixture.texts(screen.getView()).contains("Turn on all notifications|Castle notifications|Missions finished|"));
        GameOptionSection battle = section(screen, GameOption.BATTLE_PUSH_HABITAT_LOST);
        // The option reads as on, because its push bit is the one set in the registration.
        assertEquals(Boolean.TRUE, battle.optionStates.get(GameOption.BATTLE_PUSH_HABITAT_LOST));
        // The section's change listener is called directly, so the change goes through the same
        // path as a toggled row without needing a bound view.
        battle.changeListener.accept(GameOption.BATTLE_PUSH_HABITAT_LOST, false);
        // The server gets the change asynchronously, so the test polls. Only this option's bit was
        // set, so clearing it leaves a bitmap of 0.
        GameFixture.waitFor(() -> bitmap() == 0);
    }

    @Test
    public void turningOffRubyPopUpsSilencesThemOnTheServer() throws Exception {
        fixture = new GameFixture().login();
        // The world's feature switches for the gemstone options (the stand-in's defaults leave them off).
        GameSession2.getInstance().getDefaultValues().featureGemstoneEventSwitch = true;
        GameSession2.getInstance().getDefaultValues().featureRuby = true;
        // The screen is opened only after both switches are set, so it is built with them on.
        ModalActivity host = modal(GameOptionsFragment.class);
        GameOptionSection gemstones = section(host.getSupportFragmentManager().findFragmentByTag("modal_fragment"),
                GameOption.GEMSTONE_RUBY);
        gemstones.changeListener.accept(GameOption.GEMSTONE_RUBY, false);
        // Waits until the server's world reports the ruby pop-ups as silenced, which shows the
        // change was sent.
        GameFixture.waitFor(() -> StandInOptions.isSilenced(fixture.server.getWorld(), "silenceRubyPopups"));
        assertFalse(fixture.game.session.getDatabase().getGameOptions().isSilenced(GameOption.GEMSTONE_RUBY));
    }

    @Test
    public void turningOffTheMusicStoresItForTheSoundManager() throws Exception {
        fixture = new GameFixture().login();
        ModalActivity host = modal(SoundOptionsFragment.class);
        RecyclerView list = GameFixture.find(host.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView(), RecyclerView.class);
        // Row 0 is the general group's header, row 1 the music.
        CheckBox music = GameFixture.find(list.findViewHolderForAdapterPosition(1).itemView, CheckBox.class);
        // Music starts checked, so the click below turns it off.
        assertTrue(music.isChecked());
        music.setPressed(true);
        music.performClick();
        // The default passed here is true, so the check passes only if the click actually stored
        // false under "musicOn".
        assertFalse(ResourceManager.getInstance().getDefaultPreferences().getBoolean("musicOn", true));
        // rows scrolls every row into view and then back to the top, so the whole list is read,
        // not only the rows on screen.
        String rows = rows(list);
        assertTrue(rows, rows.contains("\nGeneral|\nNew message||\nGuest account reminders||\n")); // the last group's rows
    }

    /** From the game's options, the Sound row: the music turned off, Back brings the options back without an error. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChangedSoundOptionComesBackWithoutAnError() throws Exception {
        fixture = new GameFixture().login();
        fixture.showGame();
        fixture.fingerDrawer("Game options");
        // showModal returns the fragment the drawer row opened; the Sound row is then tapped in
        // its list.
        Fragment options = GameFixture.showModal(fixture.activity);
        GameFixture.fingerRow(GameFixture.findList(options.getView()), "Sound");
        ModalActivity sound = GameFixture.picker(options.requireActivity());
        // The sound screen is its own ModalActivity, so its list is found from that activity's
        // window.
        RecyclerView list = GameFixture.findList(sound.getWindow().getDecorView());
        CheckBox music = GameFixture.find(list.findViewHolderForAdapterPosition(1).itemView, CheckBox.class);
        music.setPressed(true);
        music.performClick();
        sound.getOnBackPressedDispatcher().onBackPressed();
        // Back on the sound screen is followed by handing its result to the options' activity
        // before the options' texts are read.
        GameFixture.pickerResult(options.requireActivity(), sound);
        String shown = GameFixture.texts(options.requireActivity().getWindow().getDecorView());
        // The shown texts are the failure message, so a failing run prints what the screen held.
        assertFalse(shown, shown.contains("An error occurred."));
    }

    /** From the game: the drawer's game options, their Appearance row (the world list switches it on), an icon by a finger. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAnAppIconEnablesItsLauncherAliasOnly() throws Exception {
        fixture = new GameFixture().login();
        fixture.showGame();
        fixture.fingerDrawer("Game options");
        Fragment options = GameFixture.showModal(fixture.activity);
        // The groups, their rows and footers in words (the world list's feature switches show them).
        String rows = rows(GameFixture.findList(options.getView()));
        // The list's first rows are the world group and its current world.
        assertTrue(rows, rows.startsWith("Change world|\nLocal|"));
        assertTrue(rows, rows.contains("\nNotifications|\nNotification settings|\n\nHints|\nFeedback||\nLegend of the political map||\n"
                + "\nAnimations|\nAnimations||\nTroop movement animations||\n\nDiplomacy on the map|\nDiplomacy colours on the map||\n"
                + "Colours the areas on the map by your diplomatic relation with their owners.|\n\nHeroes on the map|\nYour own heroes||\n"
                + "Heroes of vassals||\nHeroes of alliance members||\nHeroes of allies||\nHeroes of non-aggression partners||\n"
                + "Heroes of neutral players||\nHeroes of enemies||\nChoose whose heroes the map shows.|\n\nAdvertising|\n"
                + "Third party data sharing||\n\nLinks|\nShow names in links||\n"));
        // The Appearance row opens the icon picker in a new modal; the class check on the next
        // fragment makes sure the tap landed on that row.
        GameFixture.fingerRow(GameFixture.findList(options.getView()), "Appearance");
        Fragment icons = GameFixture.showModal(options.requireActivity());
        assertEquals(AppIconOptionsFragment.class, icons.getClass());
        ModalActivity host = (ModalActivity) icons.requireActivity();
        RecyclerView list = GameFixture.find(icons.getView(), RecyclerView.class);
        // Row 0 is the section's header, row 1 the default icon, row 2 the classic one: its radio.
        GameFixture.finger(GameFixture.find(list.findViewHolderForAdapterPosition(2).itemView, RadioButton.class));
        // Native graphics mode makes the saved file hold the drawn pixels. The qualifiers fix the
        // screen at 480 by 800 dp.
        GameFixture.save(host.getWindow().getDecorView(), "target/app-icon-choice.png");
        assertTrue(GameFixture.texts(host.getWindow().getDecorView()).startsWith("Choose the app icon|")); // its title
        assertTrue(rows(list), rows(list).startsWith("App icon|\nStandard||\nClassic||\nBlue||\nBlack||\nCastle 1||\nCastle 2||\nCastle 3||\n"));
        host.getOnBackPressedDispatcher().onBackPressed();
        // Leaving the picker with a changed icon asks for confirmation before anything is
        // switched.
        assertTrue(GameFixture.dialogShows("Use the chosen icon as the app icon?"));
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
        PackageManager packages = host.getPackageManager();
        // Confirming enables the classic alias's launcher component. The check below shows that a
        // different alias, Blue, is left disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(
                new ComponentName(host, "com.dorrefen.lkclient.LkActivityAliasClassic")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(
                new ComponentName(host, "com.dorrefen.lkclient.LkActivityAliasBlue")));
        // After the confirm, the picker's activity is finishing.
        assertTrue(host.isFinishing());
    }

    /** The texts of the list's rows, each row scrolled into view, a row a line. */
    private static String rows(RecyclerView list) throws InterruptedException {
        // Each row's texts are appended and then followed by a newline, so one line in the result
        // is one row.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only rows that are laid out. Scrolling to the row and letting
            // two frames pass gives it a view holder, so findViewHolderForAdapterPosition does not
            // return null.
            list.scrollToPosition(i);
            GameFixture.frames(2);
            rows.append(GameFixture.texts(list.findViewHolderForAdapterPosition(i).itemView)).append('\n');
        }
        // Scrolls back to the top afterwards, so later lookups of early positions such as 1 or 2
        // find bound rows.
        list.scrollToPosition(0);
        GameFixture.frames(2);
        return rows.toString();
    }

    private static ModalActivity modal(Class<? extends Fragment> type) {
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication()).build(type);
        // setup() takes the activity through create, start and resume, so the hosted fragment has
        // its view when this returns.
        return Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    private int bitmap() {
        // Reads the notificationEnabledBitmap the server's world keeps and takes its int value
        // from the plist number.
        return ((NSNumber) fixture.server.getWorld().worlds("w", "m").get("notificationEnabledBitmap")).intValue();
    }

    private static GameOptionSection section(Fragment screen, GameOption option) {
        RecyclerView list = GameFixture.find(screen.getView(), RecyclerView.class);
        // The adapter is read as a ResultSink to reach its sections. These are the screen's model,
        // so a section can be found even when its rows are not bound.
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; i < sections.size(); i++) {
            // Returns the first GameOptionSection whose options include the one asked for; other
            // section types are skipped.
            if (sections.getSection(i) instanceof GameOptionSection
                    && ((GameOptionSection) sections.getSection(i)).options.contains(option)) {
                return (GameOptionSection) sections.getSection(i);
            }
        }
        // Throws an AssertionError when no section holds the option, so the test fails with the
        // option named in the message.
        throw new AssertionError("no section with " + option);
    }

}
