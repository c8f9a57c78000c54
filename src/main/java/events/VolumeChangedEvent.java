package events;

/**
 * Sets a volume: type 0 is music, type 1 is sound effects.
 */
public class VolumeChangedEvent {

    private final int type;
    private final float volume;

    public VolumeChangedEvent(int type, float volume) {
        this.type = type;
        this.volume = volume;
    }

    public int getType() {
        return type;
    }

    public float getVolume() {
        return volume;
    }
}
