/*
 * Wraps one Android MediaPlayer that plays raw audio resources by ID. The player is created lazily
 * and then reused by resetting it and loading new sources. startSound picks a path based on
 * whether the player exists, is playing or is still preparing. loadSource begins an asynchronous
 * prepare, and onPrepared either starts playback or switches to an ID requested in the meantime.
 * The preparing flag and pendingSoundId are shared between these calls and the MediaPlayer
 * callbacks, and stopPlayer clears both. onCompletion resets the player and notifies the listener,
 * which lets an owner replay or chain sounds.
 */
package com.dorrefen.bk.ext.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorrefen.bk.ext.ResourceManager;

import com.dorrefen.regionmap.CloseableUtils;

import app.log.Logger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SimpleMediaPlayer {

    public interface PlaybackListener {
        void onSoundFinished(SimpleMediaPlayer player, int soundId);
    }

    /**
     * Set when a source is being loaded and cleared once playback starts or is abandoned. While it
     * is set, startSound queues requests instead of restarting the player.
     */
    private final AtomicBoolean preparing = new AtomicBoolean(false);

    private PlaybackListener listener;
    private MediaPlayer   mediaPlayer;
    /**
     * ID requested while a prepare was in flight. A value of 0 means nothing is queued; onPrepared
     * checks this.
     */
    private int           pendingSoundId;
    private boolean       enabled         = true;
    private String        tag             = SimpleMediaPlayer.class.getSimpleName();
    private boolean       looping         = false;
    /**
     * The last ID requested. It is reported to the listener on completion and compared in
     * isPlayingSound.
     */
    private int           currentSoundId  = 0;
    /**
     * Kept so that a player created later starts at the same level.
     */
    private float         volume          = 1.0f;

    /**
     * After reset the player is idle and not preparing, so the next startSound takes the
     * reset-and-load branch.
     */
    private void onCompletion(final MediaPlayer mp) {
        preparing.set(false);
        mp.reset();
        if (listener != null) {
            listener.onSoundFinished(this, currentSoundId);
        }
    }

    /**
     * If another sound was queued during preparation, the prepared source is discarded. Example:
     * play(5), then play(7) before 5 is ready, leaves pendingSoundId at 7. When 5 is prepared, the
     * player resets and play(7) loads 7 through the idle branch.
     */
    private void onPrepared(final MediaPlayer mp) {
        if (preparing.get() && pendingSoundId != 0) {
            preparing.set(false);
            final int id = pendingSoundId;
            pendingSoundId = 0;
            mp.reset();
            play(id);
        }
        else {
            try {
                // Skips the start if playback is already running.
                if (!mp.isPlaying()) {
                    mp.setLooping(looping);

                    mp.start();
                }
            }
            catch (final IllegalStateException exc) {
                Logger.forTag("SimpleMediaPlayer")
                      .warn(exc, "Exception on playOrThrowException(). Frequently, on delayed start.");
            }
            // Cleared whether or not start succeeded.
            preparing.set(false);
        }
    }

    /**
     * Returns true only when a descriptor opened and an asynchronous prepare began. On a null
     * descriptor or a caught exception it returns false, and callers then clear the preparing flag
     * themselves. The descriptor is closed right after setDataSource. An IllegalStateException is
     * not caught here and passes to the caller.
     */
    private boolean loadSource(final MediaPlayer mp, int id) {
        boolean result = false;
        try {
            final AssetFileDescriptor afd = ResourceManager.getInstance()
                                                           .openRawResourceFd2(
                                                                   id);
            if (afd != null) {
                try {
                    mp.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                }
                finally {
                    CloseableUtils.closeQuietly(afd);
                }
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.prepareAsync();
                result = true;
            }
        }
        catch (IOException | SecurityException | IllegalArgumentException e) {
            Logger.forTag("SimpleMediaPlayer")
                  .error(e, "create failed:");
        }
        return result;
    }

    /**
     * The preparing flag and the queued ID are cleared first. The player is touched only if it was
     * preparing or playing. stop runs only when it is actually playing, and reset returns it to
     * idle in both cases.
     */
    private void stopPlayer(final MediaPlayer mp) {
        final boolean wasPreparing = preparing.getAndSet(false);
        pendingSoundId = 0;
        if (mp != null && (wasPreparing || mp.isPlaying())) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.reset();
            }
            catch (IllegalStateException exc) {
                Logger.forTag("SimpleMediaPlayer")
                      .warn(exc,
                              "Exception during Sound manager release. Frequently, on force game exit.");
            }
        }
    }

    boolean isPlayingSound(final int id) {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying() && id == currentSoundId;
        }
        catch (final IllegalStateException exc) {
            // On IllegalStateException the method falls through and answers true, so the music
            // path in SoundManager2 does not start the sound.
            Logger.forTag("SimpleMediaPlayer")
                  .warn(exc, "Exception on isPlaying().");
        }
        return true;
    }

    /**
     * Same as startSound, except that an IllegalStateException from the player is logged instead
     * of thrown.
     */
    public void play(final int soundId) {
        try {
            startSound(soundId);
        }
        catch (final IllegalStateException exc) {
            Logger.forTag("SimpleMediaPlayer")
                  .warn(exc,
                          "Exception on playOrThrowException(). Frequently, on delayed start.");
        }
    }

    public void startSound(final int soundId) {
        // Does nothing while disabled or for IDs of 0 or less.
        if (enabled && soundId > 0) {
            boolean isNewCreated = false;
            // First use: ResourceManager creates the player for this ID, and it is started
            // directly at the end of this method rather than through onPrepared.
            if (mediaPlayer == null) {
                isNewCreated = true;
                currentSoundId = soundId;
                preparing.set(true);
                mediaPlayer = ResourceManager.getInstance()
                                             .createMediaPlayer(soundId);
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(volume, volume);
                    mediaPlayer.setOnCompletionListener(this::onCompletion);
                    mediaPlayer.setOnPreparedListener(this::onPrepared);
                }
                else {
                    // Creation failed. mediaPlayer stays null, so the next call tries to create it
                    // again.
                    isNewCreated = false;
                }
            }
            else if (mediaPlayer.isPlaying() && soundId != currentSoundId) {
                currentSoundId = soundId;
                mediaPlayer.stop();
                mediaPlayer.reset();
                preparing.set(true);
                if (!loadSource(mediaPlayer, soundId)) {
                    preparing.set(false);
                }
            }
            else if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                preparing.set(true);
                mediaPlayer.prepareAsync();
            }
            else if (preparing.get()) {
                pendingSoundId = soundId;
            }
            else {
                preparing.set(true);
                currentSoundId = soundId;
                mediaPlayer.reset();
                try {
                    if (!loadSource(mediaPlayer,
                            soundId)) {
                        preparing.set(false);
                    }
                }
                catch (final IllegalStateException exc) {
                    Logger.forTag("SimpleMediaPlayer")
                          .warn(exc, "Sound manager assumed sound was reset");
                    // Drops the reference so that the next call creates a new player.
                    mediaPlayer = null;
                }
            }
            // A freshly created player is started right away.
            if (isNewCreated) {
                mediaPlayer.setLooping(looping);
                mediaPlayer.start();
                preparing.set(false);
            }
        }
    }

    public void release() {
        // The field is cleared before stopping, so later calls create a fresh player. The old
        // player is stopped and then released through the local copy.
        final MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        currentSoundId = 0;
        stopPlayer(mp);
        if (mp != null) {
            mp.release();
        }
    }

    public void setEnabled(final boolean isEnabled) {
        // Stops playback only on a change from enabled to disabled. Enabling lets later startSound
        // calls through but resumes nothing.
        if (enabled != isEnabled) {
            if (enabled) {
                stop();
            }
            enabled = isEnabled;
        }
    }

    public void setVolume(float volume) {
        // Applied to both channels, and stored for players created later.
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Stops and resets but keeps the player for reuse, unlike release.
     */
    public void stop() {
        stopPlayer(mediaPlayer);
    }

    @Override
    public String toString() {
        // The tag identifies which of several players appears in log output.
        return tag + " " + super.toString();
    }
}
