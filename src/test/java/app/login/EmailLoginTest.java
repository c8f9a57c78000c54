package app.login;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in with a registered e-mail address and its password makes that e-mail account the current one. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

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
    public void emailLoginMakesTheEmailAccountCurrent() throws Exception {
        AccountManager accounts = fixture.game.accountManager;
        fixture.registerEmail("knight@example.org", "secret");

        EmailLoginPresenter presenter = fixture.open(new EmailLoginFragment()).presenter;
        presenter.onSubmit("knight@example.org", "secret");
        GameFixture.waitFor(() -> accounts.getAccount() instanceof EmailAccount);
        assertEquals("knight@example.org", accounts.getAccount().getName());
    }
}
