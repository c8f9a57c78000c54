/*
 * Tests language changes from three places: the in-game options modal, the account screen before
 * any login, and a system locale broadcast. Each test saves Locale.getDefault() first and restores
 * it in finally, because the tests change the process-wide default and a later test would
 * otherwise start in that language. Helpers check the language rows' labels and flag pixels, and
 * read which radio buttons are checked. Two more helpers build the activity that the tasks button
 * starts and find the fragment it hosts.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.GameStackFragment;
import com.dorrefen.bk.ui.main.gameoptions.language.LanguageOptionFragment;
import com.dorrefen.lkclient.GameFixture;

import account.AccountFragment;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import app.support.MenuIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the language from the game options: the game logs in again and loads the new language's texts; from the
 * start screen's account screen before any login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageTest {

    /**
     * Each test assigns this itself, because one test starts logged in and another starts from a
     * fresh fixture; stopServer stops whichever fixture was made.
     */
    private GameFixture f;

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void aNewLanguageFromTheGameOptionsLoadsItsTranslations() throws Exception {
        f = new GameFixture().login();
        Locale before = Locale.getDefault();
        // With German as the default, the confirmation names Deutsch as the current language.
        Locale.setDefault(Locale.GERMANY);
        try {
            GameActivity game = f.showGame();
            f.fingerDrawer("Game options"); // the world's switch for the in-game language change is on
            // The drawer entry starts a modal. The language screen is a second modal started from
            // that modal's activity, which is why options.requireActivity() is used next.
            Fragment options = GameFixture.showModal(game);
            GameFixture.fingerRow(GameFixture.findList(options.getView()), "Change language");
            Fragment language = GameFixture.showModal(options.requireActivity());
            assertEquals(LanguageOptionFragment.class, language.getClass());
            listsEnglishAndGerman(GameFixture.findList(language.getView()));
            // find returns the first radio, and listsEnglishAndGerman has just checked that the
            // first row is English.
            GameFixture.finger(GameFixture.find(language.getView(), RadioButton.class)); // English
            assertTrue(GameFixture.dialogShows("Change the language from Deutsch to English?"));
            GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
            // The default locale has already changed by the time the confirm button is tapped,
            // before the modal finishes.
            assertEquals("en", Locale.getDefault().getLanguage());
            GameFixture.waitFor(language.requireActivity()::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(language.requireActivity()).getResultCode());
            // The session's text provider now gives the English text for a task key, which shows
            // the new language's texts were loaded.
            assertEquals("Recruit 10 units in your castle.", f.game.session.getTextProvider()
                    .getTranslation(game, "task.recruitUnits.description").toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aSystemLanguageChangeRebuildsTheGameScreenWithItsTabs() throws Exception {
        f = new GameFixture().login();
        Locale before = Locale.getDefault();
        try {
            // The controller is kept so that screen.get() returns the activity that is built again
            // after the broadcast.
            ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
            GameActivity game = screen.get();
            // The navigation icon shows that setup has finished before the locale changes.
            GameFixture.waitFor(() -> ((Toolbar) game.findViewById(R.id.toolbar)).getNavigationIcon() != null);
            Locale.setDefault(Locale.UK);
            game.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED)); // the system's language change
            GameFixture.waitFor(() -> screen.get() != game); // the screen is built again in the new language
            // After the rebuild, the fragment tagged f0 must again be a GameStackFragment and the
            // first tab must be selected.
            GameFixture.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("f0") instanceof GameStackFragment);
            assertEquals(0, screen.get().getSelectedTabPosition());
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Before any login, the account screen lists English and German: a cancelled change keeps the language (its radio the
     * only one checked), a confirmed one makes it German (the list then checks German only), and after Play the tasks
     * are in German.
     */
    @Test
    public void germanFromTheAccountScreenBeforeLogin() throws Exception {
        // There is no login here, so the account screen is reached before any session exists.
        f = new GameFixture();
        Locale before = Locale.getDefault();
        try {
            AccountFragment account = f.accountScreen();
            GameFixture.fingerRow(GameFixture.findList(account.getView()), "Change language");
            // The account screen starts the language screen for a result; modal builds the started
            // intent and returns its LanguageOptionFragment.
            LanguageOptionFragment screen = GameFixture.modal(
                    shadowOf(account.getActivity()).getNextStartedActivityForResult().intent, LanguageOptionFragment.class);
            RecyclerView rows = GameFixture.findList(screen.getView());
            // The rows bind after the screen opens, so the test waits until both radios exist.
            GameFixture.waitFor(() -> GameFixture.findAll(rows, RadioButton.class).size() == 2);
            listsEnglishAndGerman(rows);
            GameFixture.finger(GameFixture.findAll(rows, RadioButton.class).get(1)); // Deutsch
            assertTrue(GameFixture.dialogShows("Change the language from English to Deutsch?"));
            GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(MenuIds.negative_button)); // Cancel
            // Cancel keeps the locale, and only English's radio stays checked: [true, false].
            assertEquals(before, Locale.getDefault());
            assertEquals(List.of(true, false), checked(rows));
            GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/language-cancelled.png");

            // Tapping Deutsch again reopens the confirmation, and this time the positive button
            // confirms it.
            GameFixture.finger(GameFixture.findAll(rows, RadioButton.class).get(1));
            GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
            GameFixture.waitFor(screen.getActivity()::isFinishing);
            assertEquals("de", Locale.getDefault().getLanguage());
            // A fresh account screen and language list show the stored choice, with only German
            // checked.
            AccountFragment again = f.accountScreen();
            GameFixture.fingerRow(GameFixture.findList(again.getView()), "Change language");
            RecyclerView changed = GameFixture.findList(GameFixture.showModal(again.requireActivity()).getView());
            GameFixture.waitFor(() -> GameFixture.findAll(changed, RadioButton.class).size() == 2);
            assertEquals(List.of(false, true), checked(changed));
            GameFixture.save(changed.getRootView(), "target/language-changed.png");
            // Play: the castle's tasks are in German.
            GameActivity game = Robolectric.buildActivity(GameActivity.class, f.login().gameIntent).setup().get();
            GameFixture.waitFor(() -> game.findViewById(R.id.button_tasks) != null && game.findViewById(R.id.button_tasks).isShown());
            GameFixture.finger(game.findViewById(R.id.button_tasks));
            // The tasks button only starts an intent; modal builds that activity and screen finds
            // its hosted fragment.
            RecyclerView tasks = GameFixture.findList(screen(modal(shadowOf(game).getNextStartedActivity())).getView());
            GameFixture.waitFor(() -> GameFixture.section(tasks, "EventsSection") != null);
            // The tasks show their keys until the world's texts are stored, then rebind in German.
            GameFixture.waitFor(() -> GameFixture.texts(tasks).contains("Einheiten besitzen|"));
            String first = GameFixture.texts(GameFixture.row(tasks, "EventsSection", 0));
            // The first row joins its title and its progress, each followed by a bar.
            assertEquals("Einheiten besitzen|15/15 Einheiten|", first);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The language list's rows: English and Deutsch, each with its flag (which Picasso loads; its colour shows). */
    private static void listsEnglishAndGerman(RecyclerView rows) throws InterruptedException {
        // texts puts a bar after each text, so each label is matched as a prefix ending in a bar.
        String[] shown = {"English|", "Deutsch|"};
        int[] flags = {R.drawable.FLAG_US, R.drawable.FLAG_DE};
        for (int i = 0; i < shown.length; i++) {
            ImageView flag = GameFixture.find(rows.getChildAt(i), ImageView.class);
            // At most 300 frames pass before the drawable is expected to be present.
            for (int n = 0; n < 300 && flag.getDrawable() == null; n++) {
                GameFixture.frames(1); // Picasso hands its images over in batches, 200 ms apart
            }
            assertTrue(GameFixture.texts(rows.getChildAt(i)).startsWith(shown[i]));
            Bitmap drawn = ((BitmapDrawable) flag.getDrawable()).getBitmap();
            Bitmap expected = BitmapFactory.decodeResource(rows.getResources(), flags[i]);
            // The shown flag and the decoded resource may differ in size, so each is sampled at
            // its own centre and the two pixel colours are compared.
            assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        }
    }

    /** Whether each of the list's radios is checked, in order. */
    private static List<Boolean> checked(RecyclerView rows) {
        // The radios come back in view order, so each list index matches its row's position.
        return GameFixture.findAll(rows, RadioButton.class).stream().map(RadioButton::isChecked).collect(Collectors.toList());
    }

    private static ModalActivity modal(Intent intent) {
        // setup runs the activity through create, start and resume, so its fragment exists before
        // screen looks it up.
        return Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    private static Fragment screen(ModalActivity host) {
        // The modal activity holds its screen under the tag modal_fragment.
        return host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }
}
