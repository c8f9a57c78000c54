/*
 * Declares the server requests for a bridge. Each takes the RxNetHandlerFactory that carries the
 * request and reports back through an Action when no value is returned, or a ResultCallback when
 * one is. The presenter casts the ResultCallback values of createBridge, togglePublish and
 * duplicateBridge to BkServerWelveRa.
 */
package app.welvera;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.common.model.BkDeviceDate;

public interface WelveRaApi {
    /**
     * The presenter passes its model, the user-picked or server custom start date, the key (null
     * for the habitat owner) and the manual-time feature flag; the result feeds the model update.
     */
    void createBridge(
            RxNetHandlerFactory serverContext,
            WelveRaTarget model,
            BkDeviceDate date,
            String key,
            boolean manualTimeEnabled,
            ResultCallback callback
    );

    /**
     * The presenter calls this only when the habitat is missing from the local database, and
     * re-reads the database in the callback.
     */
    void loadBridge(
            RxNetHandlerFactory serverContext,
            int habitatId,
            Action callback
    );

    /**
     * The presenter casts the success value to BkServerWelveRa and the failure value to
     * Throwable. It passes a null key when the player owns the habitat.
     */
    void updateBridge(
            RxNetHandlerFactory serverContext,
            int habitatId,
            String key,
            ResultCallback onSuccess,
            ResultCallback onFailure
    );

    void reloadRounds(
            RxNetHandlerFactory serverContext,
            int habitatId,
            Action callback
    );

    void updateRoundStates(
            RxNetHandlerFactory serverContext,
            int[] states,
            Action callback
    );

    /**
     * The presenter calls this only while unpublished, and stores the key from the returned
     * BkServerWelveRa.
     */
    void togglePublish(
            RxNetHandlerFactory serverContext,
            int habitatId,
            ResultCallback callback
    );

    void copyBridge(
            RxNetHandlerFactory serverContext,
            String key,
            long changeDateMs,
            int battleId,
            String comment,
            ResultCallback onSuccess,
            ResultCallback onFailure
    );

    void saveSupportSettings(
            RxNetHandlerFactory serverContext,
            int[] levels,
            int amount,
            Action callback
    );

    void unpublishBridge(
            RxNetHandlerFactory serverContext,
            int habitatId,
            Action callback
    );

    /**
     * The presenter calls this only when the model has a habitat, and applies the returned entries
     * to the existing rounds by index.
     */
    void duplicateBridge(
            RxNetHandlerFactory serverContext,
            int habitatId,
            BkDeviceDate date,
            boolean manualTimeEnabled,
            ResultCallback callback
    );
}
