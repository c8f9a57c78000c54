package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program starts: LkContext is the application and LkActivity shows the start screen with the stand-in
 * server's world and the program's version. Prints the screen's
 * visible texts and buttons and saves a picture of it to target/start-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startScreenShows() throws Exception {
        GameFixture fixture = new GameFixture(); // the stand-in server, whose world the start screen lists
        ActivityController<LkActivity> controller = Robolectric.buildActivity(LkActivity.class).setup();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LkContext);
        View playButton = controller.get().findViewById(R.id.play_button);
        assertEquals(View.VISIBLE, playButton.getVisibility());
        GameFixture.waitFor(playButton::isEnabled);
        assertEquals("1.0", ((TextView) controller.get().findViewById(R.id.VERSION_TEXT)).getText().toString());
        fixture.stop();

        View root = controller.get().getWindow().getDecorView();
        System.out.println("Start screen:");
        printVisible(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** With the support app installed, the start screen's world list goes to the support app alone, no other app. */
    @Test
    public void worldListGoesToTheSupportAppAlone() throws Exception {
        GameFixture fixture = new GameFixture();
        PackageInfo support = new PackageInfo();
        support.packageName = "com.dorrefen.support";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(support);
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        Intent worlds = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> intent.hasExtra("worlds")).findFirst().orElseThrow();
        assertEquals("com.dorrefen.support", worlds.getPackage());
        fixture.stop();
    }

    /** The start screen asks for the notification permission; a second back within 2 s closes it, the first does not. */
    @Test
    public void startAsksForNotificationsAndTwoBacksClose() throws Exception {
        GameFixture fixture = new GameFixture();
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS),
                List.of(shadowOf(start).getLastRequestedPermission().requestedPermissions));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a device is up for longer than the 2 s
        start.getOnBackPressedDispatcher().onBackPressed(); // the exit hint
        assertFalse(start.isFinishing());
        start.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(start.isFinishing());
        fixture.stop();
    }

    private static void printVisible(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisible(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
