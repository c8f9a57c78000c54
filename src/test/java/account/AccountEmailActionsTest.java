package account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import account.register.RegisterFragment;

import app.account.password.ChangePasswordFragment;
import app.email.ChangeEmailFragment;
import app.errors.CryptoUtils;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A linked e-mail account's account screen offers Change email and Change password, before Play and after it: the
 * address moves, a wrong old password is refused and the right one changes the password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountEmailActionsTest {

    private GameFixture f;

    @Before
    public void startServer() throws Exception {
        f = new GameFixture();
    }

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void aLinkedEmailAccountChangesItsAddressAndPasswordBeforeAndAfterPlay() throws Exception {
        AccountManager accounts = f.game.accountManager;
        View form = GameFixture.openFromAccountScreen(f.accountScreen(), R.id.registerButton, RegisterFragment.class).getView();
        ((TextView) form.findViewById(R.id.emailInput)).setText("knight@example.org");
        ((TextView) form.findViewById(R.id.repeatEmailInput)).setText("knight@example.org");
        ((TextView) form.findViewById(R.id.passwordInput)).setText("secret");
        ((TextView) form.findViewById(R.id.repeatPasswordInput)).setText("secret");
        GameFixture.tap(form.findViewById(R.id.submitButton));
        GameFixture.waitFor(() -> accounts.getAccount() instanceof EmailAccount);

        changeEmail("lord@example.org", "secret");
        assertEquals("lord@example.org", accounts.getAccount().getName());
        changePassword("wrong", "better");
        GameFixture.waitFor(() -> GameFixture.dialogShows("Wrong login or password."));
        assertEquals(CryptoUtils.sha1("secret"), accounts.getAccount().getPassword());
        changePassword("secret", "better");
        GameFixture.waitFor(() -> CryptoUtils.sha1("better").equals(accounts.getAccount().getPassword()));

        f.login(); // Play, as the e-mail account
        changePassword("better", "best");
        GameFixture.waitFor(() -> CryptoUtils.sha1("best").equals(accounts.getAccount().getPassword()));
        changeEmail("king@example.org", "best");
    }

    /** The start screen's info button: the account screen, laid out. */
    private AccountFragment accountScreen() throws InterruptedException {
        GameFixture.tap(f.start.findViewById(R.id.info_button));
        AccountFragment screen = GameFixture.modal(shadowOf(f.start).getNextStartedActivity(), AccountFragment.class);
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getChildCount() > 0);
        return screen;
    }

    /** The account screen's Change email row: the new address with the password, the confirmation's OK, the notice's OK. */
    private void changeEmail(String address, String password) throws InterruptedException {
        AccountFragment account = accountScreen();
        GameFixture.clickRow(GameFixture.findList(account.getView()), "Change email");
        View form = GameFixture.modal(shadowOf(account.getActivity()).getNextStartedActivityForResult().intent,
                ChangeEmailFragment.class).getView();
        ((TextView) form.findViewById(R.id.email_input)).setText(address);
        ((TextView) form.findViewById(R.id.confirm_email_input)).setText(address);
        ((TextView) form.findViewById(R.id.password_input)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(form.findViewById(R.id.submit_button));
        View ok = GameFixture.positiveButton(before);
        before = ShadowDialog.getLatestDialog();
        GameFixture.tap(ok); // the confirmation
        GameFixture.tap(GameFixture.positiveButton(before)); // the notice: the address changed
        GameFixture.waitFor(() -> address.equals(f.game.accountManager.getAccount().getName()));
    }

    /** The account screen's Change password row: the old password, the new one twice and the confirmation's OK (then the server answers). */
    private void changePassword(String old, String password) throws InterruptedException {
        AccountFragment account = accountScreen();
        GameFixture.clickRow(GameFixture.findList(account.getView()), "Change password");
        View form = GameFixture.modal(shadowOf(account.getActivity()).getNextStartedActivityForResult().intent,
                ChangePasswordFragment.class).getView();
        ((TextView) form.findViewById(R.id.oldPasswordInput)).setText(old);
        ((TextView) form.findViewById(R.id.newPasswordInput)).setText(password);
        ((TextView) form.findViewById(R.id.confirmPasswordInput)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(form.findViewById(R.id.changePasswordButton));
        GameFixture.tap(GameFixture.positiveButton(before)); // the confirmation
    }
}
