package app.password.recovery;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.login.EmailLoginFragment;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lost password, before any login: the server refuses an unknown address; a linked one is told that the mail is sent. */
@RunWith(RobolectricTestRunner.class)
public class LostPasswordTest {

    private GameFixture fixture;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void onlyALinkedAddressIsToldTheMailIsSent() throws Exception {
        EmailLoginFragment login = GameFixture.openFromAccountScreen(fixture.accountScreen(), R.id.emailLoginButton,
                EmailLoginFragment.class);
        fixture.registerEmail("knight@example.org", "secret");
        login.getView().findViewById(R.id.help_link).performClick();
        LostPasswordFragment screen = GameFixture.modal(shadowOf(login.getActivity()).getNextStartedActivity(),
                LostPasswordFragment.class);
        View form = screen.getView();

        ((TextView) form.findViewById(R.id.emailInput)).setText("nobody@example.org");
        form.findViewById(R.id.sendButton).performClick();
        GameFixture.waitFor(() -> GameFixture.dialogShows("This e-mail address is not registered."));
        GameFixture.positiveButton(null).performClick();
        assertFalse(screen.getActivity().isFinishing());

        ((TextView) form.findViewById(R.id.emailInput)).setText("knight@example.org");
        form.findViewById(R.id.sendButton).performClick();
        GameFixture.waitFor(() -> GameFixture.dialogShows(screen.getString(R.string.dialogMessage)));
        GameFixture.positiveButton(null).performClick();
        GameFixture.waitFor(screen.getActivity()::isFinishing);
    }
}
