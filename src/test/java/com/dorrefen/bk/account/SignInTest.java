package com.dorrefen.bk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.apple.AppleSignInBrowserActivity;
import com.dorrefen.bk.account.google.GoogleBrowserActivity;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.LkActivity;

import account.AccountFragment;
import server.StandInEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Signing in from the account screen: the sign-in's token goes to the server, which links it to the device's login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private GameFixture fixture;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    /** The account screen as the start screen's info button opens it. */
    private ModalActivity accountScreen() throws InterruptedException {
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        start.findViewById(R.id.info_button).performClick();
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        AccountFragment screen = (AccountFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getChildCount() > 0);
        return host;
    }

    @Test
    public void appleSignInLinksTheAppleAccount() throws Exception {
        StandInEntry.of(fixture.server.getWorld()).appleSignIn = true;
        ModalActivity host = accountScreen();
        host.findViewById(R.id.signUpButton).performClick();
        ShadowActivity.IntentForResult browserStart = shadowOf(host).getNextStartedActivityForResult();
        // The sign-in page's redirect back into the app (the page itself is outside; no one signs in)
        ActivityController<AppleSignInBrowserActivity> browser =
                Robolectric.buildActivity(AppleSignInBrowserActivity.class, browserStart.intent).setup();
        browser.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://apple-sign-in?token=standin-apple-token")));
        shadowOf(host).receiveResult(browserStart.intent, Activity.RESULT_OK, shadowOf(browser.get()).getResultIntent());

        GameFixture.positiveButton(null).performClick(); // the server does not know it yet: link it? (not the loading dialog)
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount().getType() == Account.Type.APPLE);
        assertEquals("standin-apple-token", fixture.game.accountManager.getAccount().getName());
    }

    @Test
    public void facebookSignInLinksTheStandInFacebookAccount() throws Exception {
        ModalActivity host = accountScreen();
        host.findViewById(R.id.linkButton).performClick(); // the Facebook stand-in: no one signs in with Facebook
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount().getType() == Account.Type.FACEBOOK);
    }

    @Test
    public void googleSignInStartsTheDeclaredBrowserSignIn() throws Exception {
        ModalActivity host = accountScreen();
        host.findViewById(R.id.signInButton).performClick();
        Intent browser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(host.getPackageManager().resolveActivity(browser, 0)); // the manifest declares it, so a device starts it
        GoogleBrowserActivity page = Robolectric.buildActivity(GoogleBrowserActivity.class, browser).setup().get();
        shadowOf(host).receiveResult(browser, shadowOf(page).getResultCode(), null); // the stand-in page: no one signs in
        assertEquals(Account.Type.DEVICE, fixture.game.accountManager.getAccount().getType());
    }
}
