package app.presenter.dialog;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.server.BkServerResponse;

/**
 * Sends the architect request of one habitat screen: a value of -1 asks the server for the offer
 * (its price comes back in the response's request information), a price pays for it.
 */
public interface ItemBinder {
    void bindItem(int value, ResultCallback<BkServerResponse> onSuccess, ResultCallback<Object> onError);
}
