package account;

import static org.junit.Assert.assertFalse;

import app.errors.CryptoUtils;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting the e-mail account from the account screen deletes its login on the server and logs the device out of it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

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
    public void deleteLogsOutAndTheServerForgetsTheLogin() throws Exception {
        AccountManager accounts = fixture.game.accountManager;
        ServerRequestHandler requests = new ServerRequestManager(fixture.start).getRequestHandler();
        String hash = CryptoUtils.sha1("secret");
        boolean[] answered = {false, false};
        requests.requestWithClass(RequestResponse.class, NetworkApi.registerEmail(accounts, "knight@example.org", hash,
                NetworkApi.EmailRegisterType.FROM_ANONYMOUS), response -> answered[0] = true, null);
        GameFixture.waitFor(() -> answered[0]);
        accounts.setAccount(new EmailAccount("knight@example.org", hash));

        fixture.open(new AccountFragment()).presenter.verifyAccount(); // the final delete dialog's OK
        GameFixture.waitFor(() -> !(accounts.getAccount() instanceof EmailAccount));

        requests.requestWithClass(RequestResponse.class, NetworkApi.checkLogin(accounts, "knight@example.org", hash),
                response -> answered[1] = true, error -> answered[0] = false);
        GameFixture.waitFor(() -> !answered[0]);
        assertFalse(answered[1]);
    }
}
