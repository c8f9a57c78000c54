/*
 * Immutable event that pairs a sound manager type with an on/off flag, both fixed at construction
 * and read back through the two getters.
 */
package events;

import com.dorrefen.bk.ext.sound.ISoundManager;

/**
 * Enables or disables the players of the given type.
 */
public class SoundToggleEvent {

    private final ISoundManager.SoundManagerType type;
    private final boolean enabled;

    public SoundToggleEvent(ISoundManager.SoundManagerType type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public ISoundManager.SoundManagerType getType() {
        return type;
    }

    /**
     * True means the players of that type are switched on.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
