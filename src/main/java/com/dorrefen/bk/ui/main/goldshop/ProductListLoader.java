/*
 * Loads the server product list through the given factory and reports it to the callback.
 */
package com.dorrefen.bk.ui.main.goldshop;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface ProductListLoader {
  void loadProducts(RxNetHandlerFactory factory, ResultCallback callback);
}
