/*
 * Walks by finger from the account screen through the e-mail login's "Lost password?" link to the
 * lost-password form, checking each form's field hints and saving screenshots. A fresh fixture is
 * made before each test and stopped after it. The form first sends an address the server does not
 * know, which is refused while the screen stays open, then the registered one, whose confirmation
 * closes the screen.
 */
package app.password.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.login.EmailLoginFragment;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lost password, before any login, from the e-mail login's link: the server refuses an unknown address; a linked one
 * is told that the mail is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /**
     * Reads the hint of each TextInputLayout under the view, in the order findAll returns them, so
     * the assertions check both the fields and their order.
     */
    private static List<String> hints(View form) {
        return GameFixture.findAll(form, TextInputLayout.class).stream().map(field -> field.getHint().toString())
                .collect(Collectors.toList());
    }

    @Test
    public void onlyALinkedAddressIsToldTheMailIsSent() throws Exception {
        account.AccountFragment account = fixture.accountScreen();
        // Registers this address first, so that it is the one the server knows when it is sent
        // later.
        fixture.registerEmail("knight@example.org", "secret");
        GameFixture.finger(account.getView().findViewById(R.id.emailLoginButton));
        // The login button starts its screen for a result; that intent is hosted here as a modal
        // to get the login fragment.
        EmailLoginFragment login = GameFixture.modal(shadowOf(account.getActivity()).getNextStartedActivityForResult().intent,
                EmailLoginFragment.class);
        GameFixture.frames(10);
        assertEquals(List.of("E-mail address", "Password"), hints(login.getView()));
        TextView link = login.getView().findViewById(R.id.help_link);
        assertEquals("Lost password?", link.getText().toString());
        GameFixture.save(login.getView().getRootView(), "target/email-login-form.png");
        GameFixture.finger(link);
        LostPasswordFragment screen = (LostPasswordFragment) GameFixture.showModal(login.requireActivity());
        View form = screen.getView();
        assertEquals(List.of("E-mail address"), hints(form));
        GameFixture.save(form.getRootView(), "target/lost-password-form.png");

        ((TextView) form.findViewById(R.id.emailInput)).setText("nobody@example.org");
        GameFixture.finger(form.findViewById(R.id.sendButton));
        GameFixture.waitFor(() -> GameFixture.dialogShows("This e-mail address is not registered."));
        GameFixture.finger(GameFixture.positiveButton(null));
        // After the refusal is dismissed the form stays open, so another address can be tried.
        assertFalse(screen.getActivity().isFinishing());

        ((TextView) form.findViewById(R.id.emailInput)).setText("knight@example.org");
        GameFixture.finger(form.findViewById(R.id.sendButton));
        GameFixture.waitFor(() -> GameFixture.dialogShows("We have sent you an e-mail to reset your password."));
        assertTrue(GameFixture.dialogShows("Lost password"));
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/lost-password-sent.png");
        GameFixture.finger(GameFixture.positiveButton(null));
        // Confirming the sent message finishes the modal activity.
        GameFixture.waitFor(screen.getActivity()::isFinishing);
    }
}
