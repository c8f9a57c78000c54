package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
 * A linked e-mail account's account screen offers Change email and Change password, before Play and after it: the
 * address moves, a wrong old password is refused and the right one changes the password. Each form's fields show what
 * they take, in the order the form reads them, its button below them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        AccountFragment account = f.accountScreen();
        GameFixture.finger(account.getView().findViewById(R.id.registerButton));
        View form = GameFixture.modal(shadowOf(account.getActivity()).getNextStartedActivityForResult().intent,
                RegisterFragment.class).getView();
        ((TextView) form.findViewById(R.id.emailInput)).setText("knight@example.org");
        ((TextView) form.findViewById(R.id.repeatEmailInput)).setText("knight@example.org");
        ((TextView) form.findViewById(R.id.passwordInput)).setText("secret");
        ((TextView) form.findViewById(R.id.repeatPasswordInput)).setText("secret");
        GameFixture.finger(form.findViewById(R.id.submitButton));
        GameFixture.waitFor(() -> accounts.getAccount() instanceof EmailAccount);
        GameFixture.finger(GameFixture.positiveButton(null)); // the notice's Confirm: the form closes

        changeEmail("lord@example.org", "secret");
        assertEquals("lord@example.org", accounts.getAccount().getName());
        changePassword("wrong", "better");
        GameFixture.waitFor(() -> GameFixture.dialogShows("Wrong login or password."));
        GameFixture.finger(GameFixture.positiveButton(null));
        assertEquals(CryptoUtils.sha1("secret"), accounts.getAccount().getPassword());
        changePassword("secret", "better");
        GameFixture.waitFor(() -> CryptoUtils.sha1("better").equals(accounts.getAccount().getPassword()));
        GameFixture.finger(GameFixture.positiveButton(null)); // the notice: the password changed

        f.login(); // Play, as the e-mail account
        changePassword("better", "best");
        GameFixture.waitFor(() -> CryptoUtils.sha1("best").equals(accounts.getAccount().getPassword()));
        GameFixture.finger(GameFixture.positiveButton(null)); // the notice: the password changed
        changeEmail("king@example.org", "best");
    }

    /** The start screen's info button: the account screen, laid out. */
    private AccountFragment accountScreen() throws InterruptedException {
        GameFixture.finger(f.start.findViewById(R.id.info_button));
        AccountFragment screen = GameFixture.modal(shadowOf(f.start).getNextStartedActivity(), AccountFragment.class);
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getChildCount() > 0);
        return screen;
    }

    /** The account screen's Change email row: the new address with the password, the confirmation's OK, the notice's OK. */
    private void changeEmail(String address, String password) throws Exception {
        AccountFragment account = accountScreen();
        GameFixture.fingerRow(GameFixture.findList(account.getView()), "Change email");
        View form = GameFixture.modal(shadowOf(account.getActivity()).getNextStartedActivityForResult().intent,
                ChangeEmailFragment.class).getView();
        assertFormShows(form, form.findViewById(R.id.submit_button), "target/change-email-form.png",
                "New e-mail address", "Repeat e-mail address", "Password");
        ((TextView) form.findViewById(R.id.email_input)).setText(address);
        ((TextView) form.findViewById(R.id.confirm_email_input)).setText(address);
        ((TextView) form.findViewById(R.id.password_input)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(form.findViewById(R.id.submit_button));
        View ok = GameFixture.positiveButton(before);
        before = ShadowDialog.getLatestDialog();
        GameFixture.finger(ok); // the confirmation
        GameFixture.finger(GameFixture.positiveButton(before)); // the notice: the address changed
        GameFixture.waitFor(() -> address.equals(f.game.accountManager.getAccount().getName()));
    }

    /** The account screen's Change password row: the old password, the new one twice and the confirmation's OK (then the server answers). */
    private void changePassword(String old, String password) throws Exception {
        AccountFragment account = accountScreen();
        GameFixture.fingerRow(GameFixture.findList(account.getView()), "Change password");
        View form = GameFixture.modal(shadowOf(account.getActivity()).getNextStartedActivityForResult().intent,
                ChangePasswordFragment.class).getView();
        assertFormShows(form, form.findViewById(R.id.changePasswordButton), "target/change-password-form.png",
                "Old password", "New password", "Repeat password");
        ((TextView) form.findViewById(R.id.oldPasswordInput)).setText(old);
        ((TextView) form.findViewById(R.id.newPasswordInput)).setText(password);
        ((TextView) form.findViewById(R.id.confirmPasswordInput)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(form.findViewById(R.id.changePasswordButton));
        View ok = GameFixture.positiveButton(before);
        assertTrue(GameFixture.dialogShows("Change your password to the new one?"));
        GameFixture.finger(ok); // the confirmation
    }

    /** The form's fields show these hints in this order, its button below the last; a picture of it is saved. */
    private static void assertFormShows(View form, View button, String picture, String... hints) throws Exception {
        GameFixture.frames(10);
        List<TextInputLayout> fields = GameFixture.findAll(form, TextInputLayout.class);
        assertEquals(List.of(hints), fields.stream().map(field -> field.getHint().toString()).collect(Collectors.toList()));
        int[] last = new int[2];
        int[] below = new int[2];
        fields.get(fields.size() - 1).getLocationOnScreen(last);
        button.getLocationOnScreen(below);
        assertTrue(below[1] >= last[1] + fields.get(fields.size() - 1).getHeight());
        GameFixture.save(form.getRootView(), picture);
    }
}
