/*
 * Declares the sound options display: grouped rows sent between beginUpdates and endUpdates, and
 * music and effects switches.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import mvp.MvpView;

import java.util.List;

public interface SoundOptionsView extends MvpView {

    public void setEffectsEnabled(boolean enabled);

    public void setMusicEnabled(boolean enabled);

    public void beginUpdates();

    public void endUpdates();

    public void showGroup(SoundOption.Group group, List optionsForGroup);

}
