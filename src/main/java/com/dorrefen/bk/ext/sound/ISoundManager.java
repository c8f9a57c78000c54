/*
 * Contract for sound managers. It declares a method to suppress incoming sound events and two
 * enums used by the event classes. One enum lists atmosphere kinds that look up their raw resource
 * IDs through ResourceManager. The other lists the player categories that toggle and stop events
 * target.
 */
package com.dorrefen.bk.ext.sound;

import com.dorrefen.bk.ext.ResourceManager;

public interface ISoundManager {

    public static enum AtmosphereSoundType {
        MAP {
            @Override
            public int getResourceId() {
                return ResourceManager.getInstance()
                                      .getRawId("atmosphere_map");
            }
        },
        HABITAT {
            @Override
            public int getResourceId() {
                return ResourceManager.getInstance()
                                      .getRawId(
                                              "atmosphere_habitat");
            }
        };

        /**
         * The ID is looked up on every call, not cached. SoundManager2 treats a result of 0 as no
         * sound to play.
         */
        public abstract int getResourceId();
    }

    /**
     * Suppresses incoming sound events.
     */
    void pauseEvents();

    public enum SoundManagerType {
        SOUND_FX, MUSIC, ATMOSPHERE, ALL
    }

}
