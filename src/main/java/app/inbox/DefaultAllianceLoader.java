package app.inbox;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * Asks for the support overview of the report's alliance clash; onLoaded gets the BkServerWelveRa.
 * Nothing is sent without a request handler.
 */
public class DefaultAllianceLoader implements AllianceLoader {

    @Override
    public void loadAlliance(RxNetHandlerFactory factory, AllianceReport report, ResultCallback onLoaded) {
        final ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null && report.variables != null) {
            handler.requestWithClass(BkServerWelveRa.class, NetworkApi.viewSupportByClash(report.variables.allianceClashID),
                    onLoaded, null);
        }
    }
}
