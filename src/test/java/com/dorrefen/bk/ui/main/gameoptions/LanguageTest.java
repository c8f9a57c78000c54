package com.dorrefen.bk.ui.main.gameoptions;

import static com.dorrefen.lkclient.GameFixture.click;
import static com.dorrefen.lkclient.GameFixture.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.GameStackFragment;
import com.dorrefen.bk.ui.main.gameoptions.language.LanguageOptionFragment;
import com.dorrefen.lkclient.GameFixture;

import account.AccountFragment;

import java.util.Locale;

import app.support.MenuIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the language from the game options: the game logs in again and loads the new language's texts; from the
 * start screen's account screen before any login.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private GameFixture f;

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void aNewLanguageFromTheGameOptionsLoadsItsTranslations() throws Exception {
        f = new GameFixture().login();
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
            Toolbar toolbar = game.findViewById(R.id.toolbar);
            GameFixture.waitFor(() -> toolbar.getNavigationIcon() != null);
            toolbar.getChildAt(0).performClick(); // the drawer button
            GameFixture.settle(); // the game screen's start-up update answered, as it replaces the default values
            // The world's switch for the in-game language change (the stand-in's defaults leave it off).
            GameSession2.getInstance().getDefaultValues().featureInGameLanguageChange = true;
            assertTrue(click(game.findViewById(R.id.drawerSlider), "Game options"));
            ModalActivity options = modal(shadowOf(game).getNextStartedActivity());
            RecyclerView list = GameFixture.findList(screen(options).getView());
            clickRow(list, "Change language");
            ModalActivity language = modal(shadowOf(options).getNextStartedActivity());
            assertEquals(LanguageOptionFragment.class, screen(language).getClass());
            listsEnglishAndGerman(GameFixture.findList(screen(language).getView()));
            RadioButton english = GameFixture.find(screen(language).getView(), RadioButton.class);
            english.setPressed(true);
            english.performClick();
            assertTrue(GameFixture.dialogShows("Change language question: Deutsch English"));
            ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
            GameFixture.waitFor(language::isFinishing);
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
            ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
            GameActivity game = screen.get();
            GameFixture.waitFor(() -> ((Toolbar) game.findViewById(R.id.toolbar)).getNavigationIcon() != null);
            Locale.setDefault(Locale.UK);
            game.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED)); // the system's language change
            GameFixture.waitFor(() -> screen.get() != game); // the screen is built again in the new language
            GameFixture.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("f0") instanceof GameStackFragment);
            assertEquals(0, screen.get().getSelectedTabPosition());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Before any login, the account screen lists English and German: a cancelled change keeps the language, a confirmed one makes it German, and after Play the tasks are in German. */
    @Test
    public void germanFromTheAccountScreenBeforeLogin() throws Exception {
        f = new GameFixture();
        Locale before = Locale.getDefault();
        try {
            AccountFragment account = f.accountScreen();
            GameFixture.clickRow(GameFixture.findList(account.getView()), "Change language");
            LanguageOptionFragment screen = GameFixture.modal(
                    shadowOf(account.getActivity()).getNextStartedActivityForResult().intent, LanguageOptionFragment.class);
            RecyclerView rows = GameFixture.findList(screen.getView());
            GameFixture.waitFor(() -> GameFixture.findAll(rows, RadioButton.class).size() == 2);
            listsEnglishAndGerman(rows);
            RadioButton german = GameFixture.findAll(rows, RadioButton.class).get(1);
            german.setPressed(true);
            german.performClick();
            assertTrue(GameFixture.dialogShows("Change language question: English Deutsch"));
            ShadowDialog.getLatestDialog().findViewById(MenuIds.negative_button).performClick(); // Cancel
            assertEquals(before, Locale.getDefault());

            german.performClick();
            ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
            GameFixture.waitFor(screen.getActivity()::isFinishing);
            assertEquals("de", Locale.getDefault().getLanguage());
            // Play: the castle's tasks are in German.
            GameActivity game = Robolectric.buildActivity(GameActivity.class, f.login().gameIntent).setup().get();
            GameFixture.waitFor(() -> game.findViewById(R.id.button_tasks) != null && game.findViewById(R.id.button_tasks).isShown());
            game.findViewById(R.id.button_tasks).performClick();
            RecyclerView tasks = GameFixture.findList(screen(modal(shadowOf(game).getNextStartedActivity())).getView());
            GameFixture.waitFor(() -> GameFixture.section(tasks, "EventsSection") != null);
            // The tasks show their keys until the world's texts are stored, then rebind in German.
            GameFixture.waitFor(() -> GameFixture.texts(tasks).contains("Einheiten besitzen|"));
            String first = GameFixture.texts(GameFixture.row(tasks, "EventsSection", 0));
            assertEquals("Einheiten besitzen|15/15 Einheiten|", first);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The language list's rows: English and Deutsch, each with its flag (which Picasso loads). */
    private static void listsEnglishAndGerman(RecyclerView rows) throws InterruptedException {
        String[][] shown = {{"English|", "drawable/FLAG_US "}, {"Deutsch|", "drawable/FLAG_DE "}};
        for (int i = 0; i < shown.length; i++) {
            ImageView flag = GameFixture.find(rows.getChildAt(i), ImageView.class);
            for (int n = 0; n < 300 && flag.getDrawable() == null; n++) {
                GameFixture.frames(1); // Picasso hands its images over in batches, 200 ms apart
            }
            assertTrue(GameFixture.texts(rows.getChildAt(i)).startsWith(shown[i][0]));
            assertTrue(shadowOf(((BitmapDrawable) flag.getDrawable()).getBitmap()).getDescription().contains(shown[i][1]));
        }
    }

    private static ModalActivity modal(Intent intent) {
        return Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    private static Fragment screen(ModalActivity host) {
        return host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }
}
