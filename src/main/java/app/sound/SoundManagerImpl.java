/*
 * Implements ISoundManager with an onSoundFinished callback that does nothing.
 */
package app.sound;

import com.dorrefen.bk.ext.sound.ISoundManager;

public class SoundManagerImpl implements ISoundManager {

    @Override
    public void onSoundFinished() {
    }

}
