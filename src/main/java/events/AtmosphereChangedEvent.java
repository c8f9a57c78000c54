package events;

import com.dorrefen.bk.ext.sound.ISoundManager;

/**
 * The screen's background atmosphere changed; the sound manager plays the atmosphere sound of
 * the given type.
 */
public class AtmosphereChangedEvent {
    private final ISoundManager.AtmosphereSoundType type;

    public AtmosphereChangedEvent(ISoundManager.AtmosphereSoundType type) {
        this.type = type;
    }

    public ISoundManager.AtmosphereSoundType getType() {
        return type;
    }
}
