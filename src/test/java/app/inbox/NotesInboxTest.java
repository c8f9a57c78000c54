/*
 * Turns on the world's notepad-in-messages feature before logging in and stores a note on the
 * device. It then builds the game screen, selects the messages tab and waits for the inbox with
 * its notes section. Finally it taps the note's row and checks that the detail screen received
 * that note as its argument.
 */
package app.inbox;

import static org.junit.Assert.assertEquals;

import app.notedetail.NoteDetailFragment;
import app.notes.NoteStore;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import server.StandInFeatures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With the world's notepad-in-messages setting, the messages tab lists the player's notes; a note's row opens it. */
@RunWith(RobolectricTestRunner.class)
public class NotesInboxTest {
    private GameFixture f;

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void aNoteRowOfTheMessagesTabOpensTheNote() throws Exception {
        f = new GameFixture();
        StandInFeatures.of(f.server.getWorld()).notepadInMessages = true;
        f.login();
        // Stored under the game's files directory and storage key before the activity is built, so
        // the notes section can list it.
        Note note = new NoteStore(f.game.getFilesDir(), f.game.getStorageKey()).create("Shopping list");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && GameFixture.section(GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView()),
                        "NotesInboxSection") != null);
        GameFixture.clickRow(GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView()), "Shopping list");
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof NoteDetailFragment);
        assertEquals(note, game.getFragmentPager().getCurrentFragment().getArguments().getSerializable("note_extra"));
    }
}
