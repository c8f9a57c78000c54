package com.dorrefen.bk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrefen.bk.R;
import com.dorrefen.bk.account.apple.AppleSignInBrowserActivity;
import com.dorrefen.bk.account.google.GoogleBrowserActivity;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import account.register.RegisterTest;
import server.StandInEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Signing in from the account screen: the sign-in's token goes to the server, which links it to the device's login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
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

    /** The account screen as the start screen's info button, tapped by a finger, opens it. */
    private ModalActivity accountScreen() throws InterruptedException {
        return (ModalActivity) fixture.accountScreen().requireActivity();
    }

    @Test
    public void appleSignInLinksTheAppleAccount() throws Exception {
        StandInEntry.of(fixture.server.getWorld()).appleSignIn = true;
        ModalActivity host = accountScreen();
        RegisterTest.tapShown(host.findViewById(R.id.signUpButton));
        ShadowActivity.IntentForResult browserStart = shadowOf(host).getNextStartedActivityForResult();
        // The sign-in page's redirect back into the app (the page itself is outside; no one signs in)
        ActivityController<AppleSignInBrowserActivity> browser =
                Robolectric.buildActivity(AppleSignInBrowserActivity.class, browserStart.intent).setup();
        browser.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://apple-sign-in?token=standin-apple-token")));
        shadowOf(host).receiveResult(browserStart.intent, Activity.RESULT_OK, shadowOf(browser.get()).getResultIntent());

        android.view.View link = GameFixture.positiveButton(null); // the server does not know it yet: link it? (not the loading dialog)
        assertTrue(GameFixture.dialogShows("Link Apple ID|No account is linked to this Apple ID yet. Link it to the account you are playing with now?"));
        GameFixture.finger(link);
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount().getType() == Account.Type.APPLE);
        assertEquals("standin-apple-token", fixture.game.accountManager.getAccount().getName());
    }

    @Test
    public void facebookSignInLinksTheStandInFacebookAccount() throws Exception {
        ModalActivity host = accountScreen();
        RegisterTest.tapShown(host.findViewById(R.id.linkButton)); // the Facebook stand-in: no one signs in with Facebook
        GameFixture.waitFor(() -> fixture.game.accountManager.getAccount().getType() == Account.Type.FACEBOOK);
    }

    @Test
    public void googleSignInStartsTheDeclaredBrowserSignIn() throws Exception {
        ModalActivity host = accountScreen();
        RegisterTest.tapShown(host.findViewById(R.id.signInButton));
        Intent browser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(host.getPackageManager().resolveActivity(browser, 0)); // the manifest declares it, so a device starts it
        GoogleBrowserActivity page = Robolectric.buildActivity(GoogleBrowserActivity.class, browser).setup().get();
        shadowOf(host).receiveResult(browser, shadowOf(page).getResultCode(), null); // the stand-in page: no one signs in
        assertEquals(Account.Type.DEVICE, fixture.game.accountManager.getAccount().getType());
    }
}
