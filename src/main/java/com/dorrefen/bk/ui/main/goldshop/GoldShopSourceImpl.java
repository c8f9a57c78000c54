/*
 * Loads the product list by taking the server request handler from the network handler factory and
 * requesting the product array endpoint, parsed as BkServerProductListWrapper, with the result
 * going to the given callback.
 */
package com.dorrefen.bk.ui.main.goldshop;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerProductListWrapper;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class GoldShopSourceImpl implements ProductListLoader {

    @Override
    public void loadProducts(RxNetHandlerFactory netHandler, ResultCallback callback) {
        ServerRequestHandler serverRequestHandler = netHandler.getRequestHandler();
        // Without a request handler no request is made and the callback is never called, so the
        // caller gets no result in that case.
        if (serverRequestHandler != null) {
            serverRequestHandler.requestWithClass(
                    BkServerProductListWrapper.class,
                    NetworkApi.productArray(),
                    callback,
                    null);
        }
    }
}
