/*
 * Declares one callback that receives a request factory, an owned habitat, a buff, a count, and
 * success and error callbacks for the outcome.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Buff;

import app.net.parse.RxNetHandlerFactory;

public interface BuffActionListener {
    void onBuffAction(
        RxNetHandlerFactory requestFactory,
        OwnedHabitat habitat,
        Buff buff,
        int count,
        Action onSuccess,
        ResultCallback onError
    );
}
