package account.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import account.AccountFragment;
import app.account.password.ChangePasswordFragment;
import app.errors.CryptoUtils;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registering an e-mail address links the device's login on the server and makes the e-mail account the current one;
 * its password can then be changed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RegisterTest {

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
    public void registerMakesTheEmailAccountCurrent() throws Exception {
        View screen = openFromAccountScreen(R.id.registerButton); // the start screen's account screen, its register button
        write(screen, R.id.emailInput, "knight@example.org");
        write(screen, R.id.repeatEmailInput, "knight@example.org");
        write(screen, R.id.passwordInput, "secret");
        write(screen, R.id.repeatPasswordInput, "secret");
        tapShown(screen.findViewById(R.id.submitButton));
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount() instanceof EmailAccount);
        assertEquals("knight@example.org", fixture.game.accountManager.getAccount().getName());
    }

    @Test
    public void changePasswordStoresTheNewHash() throws Exception {
        registerMakesTheEmailAccountCurrent();
        GameFixture.finger(GameFixture.positiveButton(null)); // the registration complete notice's Confirm
        AccountFragment account = fixture.accountScreen(); // the e-mail account's rows: its other logins, its change password row
        GameFixture.rowShowing(GameFixture.findList(account.getView()), "Other logins");
        assertTrue(GameFixture.texts(GameFixture.row(GameFixture.findList(account.getView()), "SignInSection", 0)).contains(
                "|Log in with another e-mail account, register a new one, or sign in with Google, Facebook or Apple.|"));
        GameFixture.fingerRow(GameFixture.findList(account.getView()), account.getString(R.string.changePassword));
        View screen = GameFixture.modal(shadowOf(account.requireActivity()).getNextStartedActivityForResult().intent, ChangePasswordFragment.class).requireView();
        write(screen, R.id.oldPasswordInput, "secret");
        write(screen, R.id.newPasswordInput, "better");
        write(screen, R.id.confirmPasswordInput, "better");
        tapShown(screen.findViewById(R.id.changePasswordButton));
        GameFixture.finger(GameFixture.positiveButton(null)); // the confirm dialog's OK
        GameFixture.waitFor(() -> CryptoUtils.sha1("better").equals(fixture.game.accountManager.getAccount().getPassword()));
    }

    /** The account screen (from the start screen's info button), its button with this id tapped by a finger: the register screen. */
    private View openFromAccountScreen(int button) throws InterruptedException {
        AccountFragment account = fixture.accountScreen();
        GameFixture.finger(account.requireView().findViewById(button));
        return GameFixture.modal(shadowOf(account.requireActivity()).getNextStartedActivityForResult().intent, RegisterFragment.class).requireView();
    }

    /** Scrolls the field into view, taps it and writes the text, as a keyboard does. */
    public static void write(View screen, int field, String text) throws InterruptedException {
        EditText input = screen.findViewById(field);
        tapShown(input);
        input.setText(text);
    }

    /** Scrolls the view into view on its screen and taps it by a finger. */
    public static void tapShown(View view) throws InterruptedException {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        GameFixture.finger(view);
    }
}
