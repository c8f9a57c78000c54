package app.sound;

import com.dorrefen.bk.ext.sound.ISoundManager;

/**
 * Sound manager that plays nothing; pausing its events does nothing.
 */
public class SoundManagerImpl implements ISoundManager {

    @Override
    public void pauseEvents() {
    }

}
