package app.inbox;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.alliance.AllianceReport;

/**
 * Loads what an alliance report points at (the support overview of its alliance clash).
 */
public interface AllianceLoader {

    void loadAlliance(RxNetHandlerFactory factory, AllianceReport report, ResultCallback onLoaded);
}
