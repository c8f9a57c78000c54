/*
 * Event-bus subscriber that owns three SimpleMediaPlayer instances, for music, sound effects and
 * atmosphere. It reads and stores their volumes in a PreferenceStore and checks enable options
 * there. Handlers run when events are posted and pass most player work to a single-thread
 * executor, so that work runs in the order it was submitted. The atmosphere clip repeats through a
 * completion listener that replays the current atmosphereType. pauseEvents drops sound events
 * until the next atmosphere change clears the flag.
 */
package com.dorrefen.bk.ext.sound;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ui.main.gameoptions.SoundOption;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;
import events.AtmosphereChangedEvent;
import events.SoundToggleEvent;
import events.SoundEvent;
import events.StopSoundEvent;
import events.VolumeChangedEvent;

public class SoundManager2
    implements ISoundManager {
    /**
     * One thread runs all queued player work in order, so a stop queued before a play always runs
     * first.
     */
    private final ExecutorService                       executor   = Executors.newSingleThreadExecutor();
    private final SimpleMediaPlayer                     musicPlayer;
    private final PreferenceStore                       preferences;
    private final SimpleMediaPlayer                     soundPlayer;
    private final SimpleMediaPlayer                     atmospherePlayer;
    /**
     * The last atmosphere requested. Null means none, so the next AtmosphereChangedEvent always
     * starts playback, because equals against null is false.
     */
    private AtmosphereSoundType                         atmosphereType;
    /**
     * Only SoundEvent handling checks this flag, and only an AtmosphereChangedEvent clears it.
     */
    private boolean                                     suppressed = false;

    /**
     * Creates the sound manager and registers it on the event bus.
     *
     * @param preferenceStore Preference storage for settings of music volume, effects volume and
     * etc.
     */
    public SoundManager2(PreferenceStore preferenceStore) {
        preferences = preferenceStore;
        musicPlayer = new SimpleMediaPlayer();
        musicPlayer.setTag("MusicMediaPlayer");
        // Music loops natively, while atmosphere restarts through the listener set below.
        musicPlayer.setLooping(true);
        final float musicVolumeLevel = preferences.getFloat(
                "PREF_KEY_MUSIC_VOLUME_LEVEL", 1.0f);
        musicPlayer.setVolume(musicVolumeLevel);
        soundPlayer = new SimpleMediaPlayer();
        soundPlayer.setTag("SoundEffectsMediaPlayer");
        final float soundVolumeLevel = preferences.getFloat(
                "PREF_KEY_SOUND_VOLUME_LEVEL", 1.0f);
        soundPlayer.setVolume(soundVolumeLevel);
        atmospherePlayer = new SimpleMediaPlayer();
        atmospherePlayer.setTag("AtmosphereMediaPlayer");
        atmospherePlayer.setListener(this::replayAtmosphere);

        // Registered last, so no handler runs before all three players exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Completion callback of the atmosphere player. It reads atmosphereType at completion time, so
     * a type cleared by a stop event ends the loop, and a changed type plays the new clip.
     */
    private void replayAtmosphere(final SimpleMediaPlayer mp, final int soundId) {
        final AtmosphereSoundType type = atmosphereType;
        if (type != null) {
            final int resourceId = type.getResourceId();
            if (resourceId != 0) {
                executor.execute(() -> playOn(mp, resourceId));
            }
        }
    }

    private void setMusicVolume(float volume) {
        musicPlayer.setVolume(volume);
        preferences.edit()
                   .putFloat("PREF_KEY_MUSIC_VOLUME_LEVEL", volume)
                   .apply();
    }

    private void setSoundVolume(float volume) {
        soundPlayer.setVolume(volume);
        // Plays the volume_change effect so the new level can be heard. This runs on the executor,
        // so the effect is queued behind the current task.
        onEvent(new SoundEvent(1, "volume_change"));
        preferences.edit()
                   .putFloat("PREF_KEY_SOUND_VOLUME_LEVEL", volume)
                   .apply();
    }

    private void stopPlayers() {
        // Release instead of stop means each player creates a fresh MediaPlayer for its next
        // sound.
        soundPlayer.release();
        musicPlayer.release();
        atmospherePlayer.release();
    }

    @Subscribe
    public void onEvent(@NonNull final SoundEvent event) {
        if (suppressed)
            return;

        final int kind = event.getKind();
        final int soundId = event.getId();

        // Kind 0 is music, kind 1 is a sound effect.
        if (kind == 0 && soundId != 0) {
            // Music already playing this ID is left alone, so repeated music events do not restart
            // the track.
            if (!musicPlayer.isPlayingSound(soundId)) {
                executor.execute(() -> playMusic(soundId));
            }
        }
        else if (kind == 1 && soundId != 0 && isEnabled(event.getOption()) ) {
            executor.execute(() -> playSoundEffect(soundId));
        }
    }

    @Subscribe
    public void onEvent(@NonNull final AtmosphereChangedEvent event) {
        // getType must not return null, or equals throws.
        final AtmosphereSoundType newType = event.getType();
        final SoundOption option = SoundOption.MUSIC;
        if (isEnabled(option)) {
            // The same type twice does nothing. The stop is queued before the play, so the
            // executor runs them in that order.
            if (!newType.equals(atmosphereType)) {
                executor.execute(atmospherePlayer::stop);
                atmosphereType = newType;
                final int resourceId = newType.getResourceId();
                if (resourceId != 0) {
                    executor.execute(() -> playAtmosphere(resourceId));
                }
            }
        }
        // This runs even when music is off, so every atmosphere change lifts the pause and posts
        // the default music request.
        suppressed = false;
        EventBus.getDefault().post(new SoundEvent(0, option, "music"));
    }

    @Subscribe
    public void onEvent(@NonNull final SoundToggleEvent event) {
        final SoundManagerType type = event.getType();
        final boolean enable = event.isEnabled();

        if (type == SoundManagerType.SOUND_FX || type == SoundManagerType.ALL) {
            // setEnabled runs on the posting thread here, not on the executor, and disabling stops
            // that player immediately.
            soundPlayer.setEnabled(enable);
        }
        if (type == SoundManagerType.ATMOSPHERE || type == SoundManagerType.ALL) {
            final boolean wasEnabled = atmospherePlayer.isEnabled();
            atmospherePlayer.setEnabled(enable);
            // Re-enabling posts the last atmosphere again; with music on, the type is cleared first
            // so that the change handler starts it again instead of skipping an unchanged type.
            if (!wasEnabled && enable && atmosphereType != null) {
                final AtmosphereSoundType lastType = atmosphereType;
                if (isEnabled(SoundOption.MUSIC)) {
                    atmosphereType = null;
                }
                EventBus.getDefault().post(new AtmosphereChangedEvent(lastType));
            }
        }
        if (type == SoundManagerType.MUSIC || type == SoundManagerType.ALL) {
            final boolean wasEnabled = musicPlayer.isEnabled();
            musicPlayer.setEnabled(enable);
            // Only a change from disabled to enabled restarts music.
            if (!wasEnabled && enable) {
                //Send default music event.
                EventBus.getDefault().post(new SoundEvent(0, SoundOption.MUSIC, "music"));
            }
        }
    }

    @Subscribe
    public void onEvent(@NonNull final StopSoundEvent event) {
        final SoundManagerType type = event.getType();

        // For ALL, each player is stopped, and then stopAll queues a release of all three after
        // those stops.
        if (type == SoundManagerType.SOUND_FX || type == SoundManagerType.ALL) {
            executor.execute(soundPlayer::stop);
        }
        if (type == SoundManagerType.ATMOSPHERE || type == SoundManagerType.ALL) {
            // Clearing the type ends the completion-driven loop and lets the same type start again
            // later.
            atmosphereType = null;
            executor.execute(atmospherePlayer::stop);
        }
        if (type == SoundManagerType.MUSIC || type == SoundManagerType.ALL) {
            executor.execute(musicPlayer::stop);
        }
        if (type == SoundManagerType.ALL) {
            stopAll();
        }
    }

    @Subscribe
    public void onEvent(@NonNull final VolumeChangedEvent event) {
        final int type = event.getType();
        final float volume = event.getVolume();

        // Type 0 is music and type 1 is effects. Any other value is ignored, and atmosphere has no
        // volume control here.
        if (type == 0) {
            executor.execute(() -> setMusicVolume(volume));
        }
        else if (type == 1) {
            executor.execute(() -> setSoundVolume(volume));
        }
    }

    /**
     * @param option  Sound option
     * @return {@code True} if sound option is enabled.
     */
    private boolean isEnabled(SoundOption option) {
        if (option == null) {
            return true;
        }
        // An option with no stored value also counts as enabled.
        return preferences.getBoolean(option.getPreferencesKey(), true);
    }

    /**
     * Static so that replayAtmosphere can play on the player passed to the listener.
     */
    private static void playOn(final SimpleMediaPlayer mp, final int id) {
        mp.play(id);
    }

    private void playMusic(final int id) {
        musicPlayer.play(id);
    }

    private void playSoundEffect(final int id) {
        soundPlayer.play(id);
    }

    private void playAtmosphere(final int id) {
        atmospherePlayer.play(id);
    }

    @Override
    public void pauseEvents() {
        suppressed = true;
    }

    /**
     * Releases all media players.
     */
    public void stopAll() {
        // Queued on the executor, so the releases happen after any player work already submitted.
        executor.execute(SoundManager2.this::stopPlayers);
    }
}
