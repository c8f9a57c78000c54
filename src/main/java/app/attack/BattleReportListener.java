/*
 * Callbacks for the actions offered on a battle report. Each one receives the network handler
 * factory plus the alliance and habitat ids or names that the action needs. Six of the seven also
 * take a ResultCallback for the response, and four of these also take an error callback. Scout,
 * attack and recall get an Action that opens a screen.
 */
package app.attack;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface BattleReportListener {
    void onSupport(RxNetHandlerFactory viewContext, int allianceId, int habitatId, String allianceName,  ResultCallback onResponse,  ResultCallback onError);

    void onReinforce(RxNetHandlerFactory viewContext, String allianceName,  int allianceId, int habitatId, String habitatName,  ResultCallback onResponse,  ResultCallback onError);

    void onScout(RxNetHandlerFactory viewContext, int allianceId, int habitatId, final Action openFragment,  ResultCallback onResponse);

    void onSpy(RxNetHandlerFactory viewContext, int allianceId, int habitatId, String allianceName,  ResultCallback onResponse,  ResultCallback onError);

    void onAttack(RxNetHandlerFactory viewContext, String allianceName, int allianceId, int habitatId, Action openFragment,  ResultCallback onResponse);

    void onRetreat(RxNetHandlerFactory viewContext, int allianceId, int targetAllianceId, int habitatId,  ResultCallback onResponse,  ResultCallback onError);

    void onRecall(RxNetHandlerFactory viewContext, String allianceName,  int allianceId, final Action openFragment);
}
