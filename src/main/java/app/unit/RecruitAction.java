/*
 * Declares the single call the recruiting presenter uses to send a recruit request, with success
 * and error callbacks.
 */
package app.unit;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;

interface RecruitAction {
    void recruit(RxNetHandlerFactory sections, OwnedHabitat habitat, Unit unit, int maxCount, int count, boolean emerald, Action onSuccess, ResultCallback onError);
}
