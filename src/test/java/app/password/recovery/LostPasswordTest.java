package app.password.recovery;

import static org.junit.Assert.assertEquals;

import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lost password: the server refuses an unknown address; a registered one is told that the mail is sent. */
@RunWith(RobolectricTestRunner.class)
public class LostPasswordTest {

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
    public void onlyARegisteredAddressIsToldTheMailIsSent() throws Exception {
        fixture.registerEmail("knight@example.org", "secret");

        PasswordRecoveryPresenter presenter = fixture.open(new LostPasswordFragment()).presenter;
        List<String> sent = new ArrayList<>();
        presenter.attachObserver(new PasswordRecoveryView() { // records what the screen would show
            public void showInvalidEmailError() {
            }

            public void showEmptyEmailError() {
            }

            public void onRecoverySent() {
                sent.add("sent");
            }
        });
        presenter.submitEmail("nobody@example.org");
        presenter.submitEmail("knight@example.org");
        GameFixture.waitFor(() -> !sent.isEmpty());
        Thread.sleep(300);
        GameFixture.waitFor(() -> true);
        assertEquals(1, sent.size());
    }
}
