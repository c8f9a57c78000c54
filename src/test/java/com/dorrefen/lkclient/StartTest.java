package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorrefen.bk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The program starts: LkContext is the application and LkActivity shows the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startScreenShows() {
        ActivityController<LkActivity> controller = Robolectric.buildActivity(LkActivity.class).setup();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LkContext);
        View playButton = controller.get().findViewById(R.id.play_button);
        assertEquals(View.VISIBLE, playButton.getVisibility());
    }
}
