/*
 * Drives the account screen through the fixture's game. One test reads the screen's texts and
 * buttons, then submits the register form until it links an e-mail account. The other test walks
 * the first step of the registration guide. Dialog texts are read from the latest dialog
 * Robolectric tracks, and each screen that is checked is also saved as a picture under target.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account.register.RegisterFragment;
import app.presenter.base.RegistrationInstructionsFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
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

import server.StandInEntry;

/**
 * The start screen's info button opens the account screen: the linked account, its sign-in buttons named by their
 * service, the registration form and, before any login, the registration guide of "Contact support".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreenTest {

    /**
     * Created anew for each test, so each test gets its own fixture and server world.
     */
    private GameFixture fixture;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    /**
     * Collects the text of every TextView under view into out, depth first with a parent before
     * its children. No visibility is checked, so a text in the list need not be on screen.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The register form's submit by a finger: the message the form shows, its OK tapped. */
    private static String submitShows(View form, String email, String repeatEmail, String password, String repeatPassword) throws Exception {
        ((TextView) form.findViewById(R.id.emailInput)).setText(email);
        ((TextView) form.findViewById(R.id.repeatEmailInput)).setText(repeatEmail);
        ((TextView) form.findViewById(R.id.passwordInput)).setText(password);
        ((TextView) form.findViewById(R.id.repeatPasswordInput)).setText(repeatPassword);
        GameFixture.finger(form.findViewById(R.id.submitButton));
        // Waits until a dialog exists and is showing; before a test's first dialog getLatestDialog
        // returns null, which the first check guards against.
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
        // Every call writes the same file, so after two calls only the picture of the later
        // message remains.
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/register-message.png");
        GameFixture.finger(GameFixture.positiveButton(null));
        return shown;
    }

    @Test
    public void infoButtonShowsTheAccountAndItsRegisterActionLinksAnEmail() throws Exception {
        // The flag is set before accountScreen builds the screen, so it is already in place when
        // the buttons are asserted.
        StandInEntry.of(fixture.server.getWorld()).appleSignIn = true;
        AccountFragment screen = fixture.accountScreen();
        List<String> shown = new ArrayList<>();
        texts(screen.getView(), shown);
        // The signed-in account's name is somewhere among the collected texts; its position is not
        // checked.
        assertTrue(shown.contains(fixture.game.accountManager.getAccount().getName()));
        // The sign-in buttons name their service.
        assertEquals("Google", ((TextView) screen.getView().findViewById(R.id.signInButton)).getText().toString());
        assertEquals("Facebook", ((TextView) screen.getView().findViewById(R.id.linkButton)).getText().toString());
        assertEquals("Apple", ((TextView) screen.getView().findViewById(R.id.signUpButton)).getText().toString());
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/account-screen.png");

        GameFixture.finger(screen.getView().findViewById(R.id.registerButton));
        // The register button starts an activity for a result, and its intent names the fragment
        // to host in the fragment-class extra; modal then gets the form from it.
        Intent register = shadowOf(screen.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(RegisterFragment.class, register.getSerializableExtra("fragment-class"));
        View form = GameFixture.modal(register, RegisterFragment.class).getView();
        // Ten frames pass before hints and positions are read from the form.
        GameFixture.frames(10);
        // Each field shows what it takes, in the order the form reads them, the button below them.
        List<TextInputLayout> fields = GameFixture.findAll(form, TextInputLayout.class);
        assertEquals(List.of("E-mail address", "Repeat e-mail address", "Password", "Repeat password"),
                fields.stream().map(field -> field.getHint().toString()).collect(Collectors.toList()));
        // fields.get(3) is the last of the four fields. With its top at 600 and a height of 56,
        // the button's top must be at 656 or lower on screen.
        assertTrue(top(form.findViewById(R.id.submitButton)) >= top(fields.get(3)) + fields.get(3).getHeight());
        GameFixture.save(form.getRootView(), "target/register-form.png");
        assertEquals("Remember your e-mail address and password: you need them to log in on another device.",
                ((TextView) form.findViewById(R.id.warningText)).getText().toString());

        // Each refused submit differs in one field only: here the repeated address, next the
        // repeated password.
        assertEquals("Email mismatch", submitShows(form, "knight@example.org", "night@example.org", "secret", "secret"));
        assertEquals("Password mismatch", submitShows(form, "knight@example.org", "knight@example.org", "secret", "secrets"));
        assertFalse(fixture.game.accountManager.getAccount() instanceof EmailAccount);
        ((TextView) form.findViewById(R.id.repeatPasswordInput)).setText("secret");
        GameFixture.finger(form.findViewById(R.id.submitButton));
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount() instanceof EmailAccount);
    }

    /** Before any login, "Contact support" opens the registration guide with its first step; its next button goes on. */
    @Test
    public void contactSupportBeforeLoginShowsTheGuidesSteps() throws Exception {
        AccountFragment screen = fixture.accountScreen();
        // the contact row (the account's header also offers "Contact support": the support chat)
        GameFixture.finger(GameFixture.row(GameFixture.findList(screen.getView()), "ContactSection", 0));
        RegistrationInstructionsFragment guide = (RegistrationInstructionsFragment) GameFixture.showModal(screen.requireActivity());
        TextView description = guide.getView().findViewById(R.id.description_text);
        assertEquals("Open the account screen from the start screen.", description.getText().toString());
        assertEquals("Step 1 of 5", ((TextView) guide.getView().findViewById(R.id.step_text)).getText().toString());
        GameFixture.save(guide.requireActivity().getWindow().getDecorView(), "target/registration-guide.png");
        // description still refers to the same TextView, so the next assertion passes only if that
        // same view now shows the second step's text.
        GameFixture.finger(guide.getView().findViewById(R.id.next_button));
        assertEquals("Choose how to register your account.", description.getText().toString());
    }

    /**
     * The view's top edge in screen pixels: getLocationOnScreen fills at with x then y, and only y
     * is returned.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }
}
