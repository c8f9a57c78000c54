/*
 * Adds showSkill to HeroInteractor, taking a network handler factory, image, title and a callback
 * for the server response to the dialog button.
 */
package com.dorrefen.bk.ui.main.heroes.details;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.ui.main.heroes.selection.HeroInteractor;

import app.callback2.ResultCallback;
import com.dorrefen.bk.model.server.BkServerResponse;

public interface HeroSkillView extends HeroInteractor {
    void showSkill(RxNetHandlerFactory netHandlerFactory, Integer imageId, String title,
                   ResultCallback<BkServerResponse> onDialogButtonClicked);
}
