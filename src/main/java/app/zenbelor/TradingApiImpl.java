/*
 * Sends the three trade settings requests. Each method takes the request handler from the factory
 * and asks for the response to be parsed as BkServerSilverTradingSettings, passing the caller's
 * callback along. When the factory returns no handler, nothing is sent and the callback never
 * runs.
 */
package app.zenbelor;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.server.BkServerSilverTradingSettings;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.Date;

import app.net.parse.RxNetHandlerFactory;

class TradingApiImpl implements TradingApi {
    @Override
    public void loadSettingsForHabitat(int price, RxNetHandlerFactory netHandler, ResultCallback callback) {
        ServerRequestHandler handler = netHandler.getRequestHandler();
        if (handler != null) {
            // The request is built from the price alone.
            handler.requestWithClass(BkServerSilverTradingSettings.class, NetworkApi.activateAutomaticConquestPointTrading(price), callback, null);
        }
    }

    @Override
    public void loadDefaultSettings(RxNetHandlerFactory netHandler, ResultCallback callback) {
        ServerRequestHandler handler = netHandler.getRequestHandler();
        if (handler != null) {
            // The request takes no arguments and reads the current settings.
            handler.requestWithClass(BkServerSilverTradingSettings.class, NetworkApi.automaticConquestPointTradingSettings(), callback, null);
        }
    }

    @Override
    public void submitTrades(int[] selectedIds, Date date, RxNetHandlerFactory netHandler, ResultCallback callback) {
        ServerRequestHandler handler = netHandler.getRequestHandler();
        if (handler != null) {
            // The request carries the selected habitat ids and the trade date.
            handler.requestWithClass(BkServerSilverTradingSettings.class, NetworkApi.setAutomaticConquestPointTradeSettings(selectedIds, date), callback, null);
        }
    }
}
