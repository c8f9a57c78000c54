/*
 * Posts a music volume change on the default EventBus, then polls the application's default
 * preferences until the stored level matches or the wait runs out.
 */
package com.dorrefen.bk.ext.sound;

import static org.junit.Assert.assertEquals;

import app.support.GameSession;
import events.VolumeChangedEvent;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's sound manager takes the volume events of the options screen and keeps the level. */
@RunWith(RobolectricTestRunner.class)
public class SoundManager2Test {

    @Test
    public void musicVolumeEventIsStored() throws Exception {
        GameSession app = (GameSession) RuntimeEnvironment.getApplication();
        EventBus.getDefault().post(new VolumeChangedEvent(0, 0.25f));
        float stored = 1f;
        // At most 100 polls, 20 ms apart (about 2 s), stopping as soon as 0.25 is read; 1f is what
        // comes back while the key is unset.
        for (int i = 0; i < 100 && stored != 0.25f; i++) {
            Thread.sleep(20);
            stored = app.getDefaultPreferences().getFloat("PREF_KEY_MUSIC_VOLUME_LEVEL", 1f);
        }
        assertEquals(0.25f, stored, 0f);
    }
}
