package account.register;

import static org.junit.Assert.assertEquals;

import app.account.password.ChangePasswordFragment;
import app.account.password.PasswordPresenterContract;
import app.errors.CryptoUtils;

import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering an e-mail address links the device's login on the server and makes the e-mail account the current one;
 * its password can then be changed. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private GameFixture fixture;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void registerMakesTheEmailAccountCurrent() throws Exception {
        RegisterPresenter presenter = fixture.open(new RegisterFragment()).presenter;
        presenter.registerWithEmail("knight@example.org", "knight@example.org", "secret", "secret");
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount() instanceof EmailAccount);
        assertEquals("knight@example.org", fixture.game.accountManager.getAccount().getName());
    }

    @Test
    public void changePasswordStoresTheNewHash() throws Exception {
        registerMakesTheEmailAccountCurrent();
        PasswordPresenterContract presenter = fixture.open(new ChangePasswordFragment()).presenter;
        presenter.onSubmit("secret", "better", "better");
        presenter.submitPasswordChange(); // the confirm dialog's OK
        GameFixture.waitFor(() -> CryptoUtils.sha1("better").equals(fixture.game.accountManager.getAccount().getPassword()));
    }
}
