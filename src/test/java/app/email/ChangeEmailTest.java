package app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import account.AccountFragment;
import account.register.RegisterTest;
import app.errors.CryptoUtils;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Changing the e-mail address with the account's password moves the login on the server and saves the new address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ChangeEmailTest {

    /**
     * A new fixture is made for each test and stopped after it by stopServer.
     */
    private GameFixture fixture;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture(); // the account screen is the start screen's
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void changeEmailSavesTheNewAddress() throws Exception {
        AccountManager accounts = fixture.game.accountManager;
        // The account is registered with this hash while the form is given the plain password, so
        // the final assertion shows that the change keeps the same stored hash.
        String hash = CryptoUtils.sha1("secret");
        View screen = openChangeEmail(hash);
        RegisterTest.write(screen, R.id.email_input, "lord@example.org");
        RegisterTest.write(screen, R.id.confirm_email_input, "lord@example.org");
        RegisterTest.write(screen, R.id.password_input, "secret");
        RegisterTest.tapShown(screen.findViewById(R.id.submit_button));
        GameFixture.finger(GameFixture.positiveButton(null)); // the password dialog's OK
        // The change is answered asynchronously, so the test waits until the local account's name
        // becomes the new address.
        GameFixture.waitFor(() -> "lord@example.org".equals(accounts.getAccount().getName()));
        assertEquals(hash, accounts.getAccount().getPassword());
    }

    @Test
    public void aBlankRepeatedAddressIsMarkedAtThatField() throws Exception {
        View screen = openChangeEmail(CryptoUtils.sha1("secret"));
        RegisterTest.write(screen, R.id.email_input, "lord@example.org");
        RegisterTest.write(screen, R.id.password_input, "secret");
        RegisterTest.tapShown(screen.findViewById(R.id.submit_button));
        // Only the confirm field is left empty, so the required-field text must appear there and
        // the password field must show no error.
        assertEquals(screen.getContext().getString(R.string.field_required), error(screen, R.id.confirm_email_input));
        assertNull(error(screen, R.id.password_input));
    }

    /** The error shown by the text field's layout around the input. */
    private static CharSequence error(View screen, int input) {
        // The EditText sits inside the TextInputLayout's inner frame, so its parent's parent is
        // the layout that holds the error.
        return ((TextInputLayout) screen.findViewById(input).getParent().getParent()).getError();
    }

    /** Registers the e-mail account with the password's hash and opens its change email screen by a finger. */
    private View openChangeEmail(String hash) throws Exception {
        AccountManager accounts = fixture.game.accountManager;
        // The array is a one-element holder, because the response lambda cannot assign to a local
        // variable.
        boolean[] registered = {false};
        new ServerRequestManager(fixture.startScreen()).getRequestHandler().requestWithClass(RequestResponse.class,
                NetworkApi.registerEmail(accounts, "knight@example.org", hash, NetworkApi.EmailRegisterType.FROM_ANONYMOUS),
                response -> registered[0] = true, null);
        // The helper waits for the server's answer so that the account exists there before the
        // local account is switched to it.
        GameFixture.waitFor(() -> registered[0]);
        // The local account is set to match the registered one, so the account screen shows the
        // e-mail account's rows.
        accounts.setAccount(new EmailAccount("knight@example.org", hash));

        AccountFragment account = fixture.accountScreen(); // the e-mail account's rows: its change email row
        GameFixture.fingerRow(GameFixture.findList(account.getView()), account.getString(R.string.changeEmail));
        // The change email row starts an activity for a result, so its intent is hosted as a modal
        // to obtain ChangeEmailFragment's view.
        return GameFixture.modal(shadowOf(account.requireActivity()).getNextStartedActivityForResult().intent, ChangeEmailFragment.class).requireView();
    }
}
