/*
 * Three server requests for the trade settings; each reports its response through the given
 * callback.
 */
package app.zenbelor;

import app.callback2.ResultCallback;

import java.util.Date;

import app.net.parse.RxNetHandlerFactory;

interface TradingApi {
    void loadSettingsForHabitat(int price, RxNetHandlerFactory netHandler, ResultCallback callback);

    void loadDefaultSettings(RxNetHandlerFactory netHandler, ResultCallback callback);

    /**
     * The ids and date are sent together as one trade settings update.
     */
    void submitTrades(int[] selectedIds, Date date, RxNetHandlerFactory netHandler, ResultCallback callback);
}
