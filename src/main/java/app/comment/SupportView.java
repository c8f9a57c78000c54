/*
 * View contract combining view lifecycle with an RxNetHandlerFactory callback; it supplies bridge
 * info and shows loading, messages, request errors and a server summary with shard URL, timer,
 * alliance, session and version.
 */
package app.comment;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.server.BkWelveRaInfo;
import com.dorrefen.bk.model.server.DefaultValues;

public interface SupportView extends ViewLifecycle, ActionCallback
{
    BkWelveRaInfo getBridgeInfo();

    void showInfo(String message);

    void showLoading();

    void showMessage(String message);

    void showRequestError(String message);

    void showServerInfo(DefaultValues serverState, String shardUrl, long serverTimer,
                         int allianceNumber, String deviceDate, int sessionId, String version);

    void dismiss();
}
