package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account.register.RegisterFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen's info button opens the account screen: the linked account, and its actions open their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    private GameFixture fixture;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void infoButtonShowsTheAccountAndItsRegisterActionLinksAnEmail() throws Exception {
        AccountFragment screen = fixture.accountScreen();
        List<String> shown = new ArrayList<>();
        texts(screen.getView(), shown);
        assertTrue(shown.contains(fixture.game.accountManager.getAccount().getName()));

        screen.getView().findViewById(R.id.registerButton).performClick();
        Intent register = shadowOf(screen.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(RegisterFragment.class, register.getSerializableExtra("fragment-class"));
        View form = GameFixture.modal(register, RegisterFragment.class).getView();
        ((TextView) form.findViewById(R.id.emailInput)).setText("knight@example.org");
        ((TextView) form.findViewById(R.id.repeatEmailInput)).setText("knight@example.org");
        ((TextView) form.findViewById(R.id.passwordInput)).setText("secret");
        ((TextView) form.findViewById(R.id.repeatPasswordInput)).setText("secret");
        form.findViewById(R.id.submitButton).performClick();
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount() instanceof EmailAccount);
    }
}
