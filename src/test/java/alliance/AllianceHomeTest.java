package alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.sections3.AllianceCreateSection;
import app.support.MenuIds;
import app.support.StringIds;
import app.ui.base.ResultSink;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceInfoSection;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The alliance tab of the game screen: founding an alliance, and for a player in an alliance its info. */
@RunWith(RobolectricTestRunner.class)
public class AllianceHomeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void allianceTabShowsTheAllianceInfoWithItsMemberCountAndRefreshes() throws Exception {
        AllianceFragment tab = openTab();
        GameActivity game = (GameActivity) tab.getActivity();
        GameFixture.waitFor(() -> find(tab, AllianceInfoSection.class) != null);
        GameFixture.waitFor(() -> hasText(tab.getView(), "The Testers"));
        // The members row: its title and the alliance's one member.
        assertTrue(hasText(row(tab.getView(), game.getString(StringIds.members)),
                ResourceManager.getInstance().formatNumberWithSeparator(1).toString()));
        Section before = find(tab, AllianceInfoSection.class);

        GameFixture.chooseInMenu(game, game.getString(R.string.refresh));
        GameFixture.waitFor(() -> find(tab, AllianceInfoSection.class) != before);
        assertNotSame(before, find(tab, AllianceInfoSection.class));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFounderDisbandsTheAllianceFromItsLastRow() throws Exception {
        AllianceFragment tab = openTab();
        GameFixture.finger(ask(tab, tab.getString(StringIds.disbandAllianceTitle), "Do you want to disband the alliance?"));
        GameFixture.waitFor(() -> !f.game.session.getPlayer().isInAlliance());
        assertEquals(-1, f.server.getWorld().alliance().getAllianceId());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLeaveRowAsksAboutLeavingAndItsOkLeaves() throws Exception {
        AllianceFragment tab = openTab();
        String leave = tab.getString(StringIds.leaveAllianceButton);
        View ok = ask(tab, leave, "Do you want to leave the alliance?");
        GameFixture.finger(ok.getRootView().findViewById(MenuIds.negative_button)); // Cancel changes nothing
        GameFixture.frames(30);
        assertTrue(f.game.session.getPlayer().isInAlliance());
        assertTrue(f.server.getWorld().alliance().getAllianceId() > 0);

        Thread.sleep(1000); // a row takes one tap a second
        GameFixture.finger(scrollTo(tab.getView(), leave));
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> !f.game.session.getPlayer().isInAlliance());
        assertEquals(-1, f.server.getWorld().alliance().getAllianceId());
    }

    /** Taps by a finger the tab's row of this title; its confirmation, which asks this question: its Ok button. */
    private static View ask(AllianceFragment tab, String title, String question) throws InterruptedException {
        GameFixture.waitFor(() -> scrollTo(tab.getView(), title) != null);
        GameFixture.finger(scrollTo(tab.getView(), title));
        View ok = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows(question));
        return ok;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDescriptionsCopySaysItWasCopied() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().create(String.valueOf(server.StandInWorld.PLAYER_ID), "The Testers");
        f.server.getWorld().alliance().changeData(null, "We test.");
        f.login();
        AllianceFragment tab = showTab();
        GameFixture.waitFor(() -> scrollTo(tab.getView(), "We test.") != null);
        GameFixture.frames(100); // the list's scroll bar, shown as it lays out, hides again
        chooseInHeader(scrollTo(tab.getView(), tab.getString(StringIds.descriptionHeader)), "Copy");
        GameFixture.waitFor(() -> GameFixture.texts(tab.getActivity().getWindow().getDecorView()).contains("Description copied|"));
        GameFixture.save(tab.getActivity().getWindow().getDecorView(), "target/alliance-description-copied.png");
        assertEquals("We test.", app.errors.ClipboardHistory.getEntries()[0]);
    }

    @Test
    public void theFounderRenamesTheAllianceInTheEditMode() throws Exception {
        AllianceFragment tab = openTab();
        GameFixture.waitFor(() -> scrollTo(tab.getView(), "The Testers") != null);
        chooseInHeader(scrollTo(tab.getView(), tab.getString(StringIds.descriptionHeader)), "Change"); // the description header's item that makes the name editable
        GameFixture.waitFor(() -> GameFixture.find(scrollTo(tab.getView(), "The Testers"), EditText.class) != null);
        EditText name = GameFixture.find(scrollTo(tab.getView(), "The Testers"), EditText.class); // the name row's editor
        assertEquals(EditorInfo.IME_ACTION_DONE, name.getImeOptions() & EditorInfo.IME_MASK_ACTION); // its keyboard's done key
        // A name below the minimum length gets the limit's message; the new name clears it and is sent on done.
        TextInputLayout field = (TextInputLayout) name.getParent().getParent();
        name.setText("T");
        GameFixture.waitFor(() -> field.getError() != null);
        name.setText("The Renamed");
        GameFixture.waitFor(() -> field.getError() == null);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE); // AllianceAction/changeAllianceData with the name
        GameFixture.waitFor(() -> "The Renamed".equals(f.game.session.getPlayer().getAlliance().getName()));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theFounderWritesTheDescriptionAfterTheNameRowsEdit() throws Exception {
        AllianceFragment tab = openTab();
        GameFixture.waitFor(() -> scrollTo(tab.getView(), "The Testers") != null);
        GameFixture.frames(100); // the list's scroll bar, shown as it lays out, hides again
        GameFixture.finger(GameFixture.find(scrollTo(tab.getView(), "The Testers"), android.widget.ImageButton.class)); // the name row's edit
        GameFixture.waitFor(() -> editor(tab.getView()) != null); // the description's editor
        GameFixture.finger(editor(tab.getView()));
        editor(tab.getView()).setText("We test.");
        // The description header's Edit item sends it (AllianceAction/changeAllianceData with the description).
        chooseInHeader(scrollTo(tab.getView(), tab.getString(StringIds.descriptionHeader)), tab.getString(R.string.edit));
        GameFixture.waitFor(() -> f.serverData("Alliance", "descriptionText").equals(java.util.List.of("descriptionText=We test.")));
    }

    @Test
    public void aRefusedNameLeavesThePlayerFreeToFoundTheAlliance() throws Exception {
        f = new GameFixture().login();
        AllianceFragment tab = showTab();
        GameFixture.waitFor(() -> find(tab, AllianceCreateSection.class) != null);
        found(tab, "ab"); // below the world's name length: refused with the server's message
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof com.dorrefen.bk.view.dialog.ProgressDialog)); // the refusal, not the loading dialog
        GameFixture.finger(GameFixture.positiveButton(null));
        assertEquals(-1, f.server.getWorld().alliance().getAllianceId());
        found(tab, "The Testers");
        GameFixture.waitFor(() -> find(tab, AllianceInfoSection.class) != null);
        assertEquals("The Testers", f.game.session.getPlayer().getAlliance().getName());
    }

    /** Types the name into the create section's field and sends it with the keyboard's done key. */
    private static void found(AllianceFragment tab, String name) throws InterruptedException {
        GameFixture.finger(editor(tab.getView()));
        EditText field = editor(tab.getView());
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The founder of "The Testers" logs in; the game screen (laid out) shows its alliance tab. */
    private AllianceFragment openTab() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        return showTab();
    }

    /** The game screen (laid out) of the logged-in player shows its alliance tab. */
    private AllianceFragment showTab() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        GameFixture.settle();
        return (AllianceFragment) game.getFragmentPager().getCurrentFragment();
    }

    /** Taps the overflow button of the toolbar in this view (a list header's), then its menu's row with this title, by a finger's taps. */
    public static void chooseInHeader(View header, String title) throws InterruptedException {
        androidx.appcompat.widget.ActionMenuView actions = GameFixture.find(header, androidx.appcompat.widget.ActionMenuView.class);
        GameFixture.finger(actions.getChildAt(actions.getChildCount() - 1));
        View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GameFixture.finger(GameFixture.findAll(menu, TextView.class).stream().filter(t -> t.getText().toString().equals(title)).findFirst().get());
        GameFixture.frames(10); // a list row's tap runs after the tap timeout
    }

    /** The first edit field of the screen's list, its row scrolled into view; or null. */
    private static EditText editor(View screen) {
        RecyclerView list = GameFixture.findList(screen);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && GameFixture.find(row.itemView, EditText.class) != null) {
                return GameFixture.find(row.itemView, EditText.class);
            }
        }
        return null;
    }

    static Section find(AllianceFragment tab, Class<?> type) {
        RecyclerView list = GameFixture.findList(tab.getView());
        if (list != null && list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (type.isInstance(section)) {
                    return section;
                }
            }
        }
        return null;
    }

    /** The game screen (laid out; the fixture's, if shown) shows the alliance tab by a finger's tap, then its row with this title. */
    public static void openFromTab(GameFixture f, int title) throws InterruptedException {
        GameActivity game = f.activity != null ? f.activity : f.showGame();
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        View tab = game.getFragmentPager().getCurrentFragment().getView();
        GameFixture.waitFor(() -> scrollTo(tab, game.getString(title)) != null);
        GameFixture.finger(scrollTo(tab, game.getString(title)));
        GameFixture.frames(30); // a list row's tap runs after the tap timeout
    }

    /** The row of the screen's list that shows this text, scrolling the list down to it as the player does; or null. */
    public static View scrollTo(View screen, String text) {
        RecyclerView list = GameFixture.findList(screen);
        for (int i = 0; list != null && list.getAdapter() != null && row(screen, text) == null
                && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return row(screen, text);
    }

    /** The cell (the list's row) that shows this text, or null. */
    static View row(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (view instanceof RecyclerView && hasText(child, text)) {
                return child;
            }
            View found = row(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
