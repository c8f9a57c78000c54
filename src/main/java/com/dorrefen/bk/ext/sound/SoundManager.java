/*
 * Static helpers that post sound-effect requests on the default EventBus, one method per named
 * sound, so callers need no reference to the component that plays them. Each helper posts a
 * SoundEvent of kind 1 with a sound name, and SoundManager2 handles kind 1 as a sound effect.
 * resetSoundFx instead posts a StopSoundEvent aimed at the effects channel. The INSTANCE singleton
 * exists for the one instance method, playKnowledge.
 */
package com.dorrefen.bk.ext.sound;

import org.greenrobot.eventbus.EventBus;
import events.SoundEvent;
import events.StopSoundEvent;

/**
 * Posts sound effect events for game actions.
 */
public final class SoundManager {

    /**
     * Needed only to reach playKnowledge; every other member is static.
     */
    public static final SoundManager INSTANCE = new SoundManager();

    private SoundManager() {
    }

    public static final void playAttack() {
        // Kind 1 marks an effect. Posting returns without knowing whether any subscriber played
        // the sound.
        EventBus.getDefault()
                .post(new SoundEvent(1, "attack"));
    }

    public static final void playBuild() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "build"));
    }

    public static final void playMission() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "mission"));
    }

    public static final void playCollectingReward() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "collecting_reward"));
    }

    public static final void playBuyGold() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "buy_gold"));
    }

    public static final void playHabitatChanged() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "habitat_changed"));
    }

    public static final void playHighlightCastle() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "highlight_castle"));
    }

    public static final void playLostReward() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "lost_reward"));
    }

    public static final void playReservationAccepted() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "reservation_accepted"));
    }

    public static final void playReservationRejected() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "reservation_rejected"));
    }

    public static final void playSendHero() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "send_hero"));
    }

    public static final void playCyreRio() {
        // The name posted is send_resources.
        EventBus.getDefault()
                .post(new SoundEvent(1, "send_resources"));
    }

    public static final void playSendSupport() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "send_support"));
    }

    public static final void playPurchase() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "purchase"));
    }

    public static final void playSuccess() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "success"));
    }

    public static final void playError() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "error"));
    }

    public static final void playCancel() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "cancel"));
    }

    public static final void playSpy() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "spy"));
    }

    public static final void playTradeCopper() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "trade_copper"));
    }

    public static final void playConfirm() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "confirm"));
    }

    public static final void playUpdate() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "update"));
    }

    public static final void playSelect() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "select"));
    }

    public static final void playClickSound() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "click"));
    }

    public static final void playGoldSound() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "gold"));
    }

    public static final void playLevelUpSound() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "level_up"));
    }

    public static final void playSkillSound() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "skill"));
    }

    public static final void playUpgradeSound() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "upgrade"));
    }

    public static final void playRefreshSound() {
        EventBus.getDefault()
                .post(new SoundEvent(1, "refresh"));
    }

    public static final void playVolumeChange() {
        // The same effect name that SoundManager2.setSoundVolume plays after changing the effects
        // volume.
        EventBus.getDefault()
                .post(new SoundEvent(1, "volume_change"));
    }

    public static final void resetSoundFx() {
        // Stops only the effects player; music and atmosphere keep playing.
        EventBus.getDefault()
                .post(new StopSoundEvent(ISoundManager.SoundManagerType.SOUND_FX));
    }

    public final void playKnowledge() {
        // Reached through INSTANCE because this method is not static.
        EventBus.getDefault()
                .post(new SoundEvent(1, "knowledge"));
    }
}
