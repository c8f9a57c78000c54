package app.email;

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

/** Changing the e-mail address with the account's password moves the login on the server and saves the new address. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEmailTest {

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
    public void changeEmailSavesTheNewAddress() throws Exception {
        AccountManager accounts = fixture.game.accountManager;
        String hash = CryptoUtils.sha1("secret");
        boolean[] registered = {false};
        new ServerRequestManager(fixture.start).getRequestHandler().requestWithClass(RequestResponse.class,
                NetworkApi.registerEmail(accounts, "knight@example.org", hash, NetworkApi.EmailRegisterType.FROM_ANONYMOUS),
                response -> registered[0] = true, null);
        GameFixture.waitFor(() -> registered[0]);
        accounts.setAccount(new EmailAccount("knight@example.org", hash));

        ChangeEmailContract presenter = fixture.open(new ChangeEmailFragment()).presenter;
        presenter.changeEmail("lord@example.org", "lord@example.org", "secret");
        presenter.submit(); // the password dialog's OK
        GameFixture.waitFor(() -> "lord@example.org".equals(accounts.getAccount().getName()));
        assertEquals(hash, accounts.getAccount().getPassword());
    }
}
