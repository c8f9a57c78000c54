package events;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.main.gameoptions.SoundOption;

/**
 * Plays a sound: kind 0 is music, kind 1 is a sound effect. The sound is a raw resource, given by
 * id or by name; a null option counts as enabled.
 */
public class SoundEvent {

    private final int kind;
    private final SoundOption option;
    private final String name;
    private final int id;

    public SoundEvent(int kind, String name) {
        this(kind, null, name);
    }

    public SoundEvent(int kind, SoundOption option, String name) {
        this.kind = kind;
        this.option = option;
        this.name = name;
        this.id = 0;
    }

    public SoundEvent(int kind, SoundOption option, int id) {
        this.kind = kind;
        this.option = option;
        this.name = null;
        this.id = id;
    }

    public int getKind() {
        return kind;
    }

    public SoundOption getOption() {
        return option;
    }

    /**
     * @return the raw resource id of the sound, 0 when there is none.
     */
    public int getId() {
        if (name != null) {
            return ResourceManager.getInstance().getRawId(name);
        }
        return id;
    }
}
