package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import account.AccountFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Before any login, the account screen's e-mail login refuses a wrong password and, with the right one, makes that
 * e-mail account the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class EmailLoginTest {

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
    public void emailLoginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        AccountFragment account = fixture.accountScreen();
        fixture.registerEmail("knight@example.org", "secret");
        // Kept so the test can poll the current account after each submit.
        AccountManager accounts = fixture.game.accountManager;

        EmailLoginFragment screen = GameFixture.openFromAccountScreen(account, R.id.emailLoginButton, EmailLoginFragment.class);
        View form = screen.getView();
        ((TextView) form.findViewById(R.id.email_input)).setText("knight@example.org");
        ((TextView) form.findViewById(R.id.password_input)).setText("wrong");
        GameFixture.finger(form.findViewById(R.id.submit_button));
        GameFixture.waitFor(() -> GameFixture.dialogShows("Wrong login or password."));
        // Closing the dialog first leaves the form ready for the second submit.
        GameFixture.finger(GameFixture.positiveButton(null));
        assertFalse(accounts.getAccount() instanceof EmailAccount);

        ((TextView) form.findViewById(R.id.password_input)).setText("secret");
        GameFixture.finger(form.findViewById(R.id.submit_button));
        GameFixture.waitFor(() -> accounts.getAccount() instanceof EmailAccount);
        assertEquals("knight@example.org", accounts.getAccount().getName());
        // The screen's activity finishing marks that the successful login closed the form.
        GameFixture.waitFor(screen.getActivity()::isFinishing);
    }
}
