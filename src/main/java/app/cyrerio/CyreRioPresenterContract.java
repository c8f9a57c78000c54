/*
 * Operations the transport screen calls on its presenter: one initialize call with the session,
 * game data, both habitats and the callback for a sent transit, then the two selection setters as
 * the player edits amounts.
 */
package app.cyrerio;

import android.util.SparseIntArray;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;

import app.model.collections.GameModel;

import app.combat.TransitPresenterContract;

public interface CyreRioPresenterContract extends TransitPresenterContract {
    void setResourceSelection(SparseIntArray amounts);

    void setUnitsSelection(SparseIntArray amounts);

    void initialize(GameSession gameSession,
            GameModel gameModel,
            DefaultValues defaultValues,
            OwnedHabitat ownedHabitat,
            PublicHabitat publicHabitat,
            ResultCallback resultCallback);
}
