package events;

import com.dorrefen.bk.ext.sound.ISoundManager;

/**
 * Stops the players of the given type; ALL also releases them.
 */
public class StopSoundEvent {

    private final ISoundManager.SoundManagerType type;

    public StopSoundEvent(ISoundManager.SoundManagerType type) {
        this.type = type;
    }

    public ISoundManager.SoundManagerType getType() {
        return type;
    }
}
