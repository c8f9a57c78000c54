package app.login;

import static org.junit.Assert.assertEquals;

import app.errors.CryptoUtils;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestManager;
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
        boolean[] registered = {false};
        new ServerRequestManager(fixture.start).getRequestHandler().requestWithClass(RequestResponse.class,
                NetworkApi.registerEmail(accounts, "knight@example.org", CryptoUtils.sha1("secret"),
                        NetworkApi.EmailRegisterType.FROM_ANONYMOUS), response -> registered[0] = true, null);
        GameFixture.waitFor(() -> registered[0]);

        EmailLoginPresenter presenter = fixture.open(new EmailLoginFragment()).presenter;
        presenter.onSubmit("knight@example.org", "secret");
        GameFixture.waitFor(() -> accounts.getAccount() instanceof EmailAccount);
        assertEquals("knight@example.org", accounts.getAccount().getName());
    }
}
