/*
 * Adds mission reload, speed-up, recall and start commands to the shared mass-action presenter
 * contract.
 */
package missions.ui;

interface MassActionPresenter extends massaction2.MassActionPresenter {

    void reloadMissions();

    void speedUpAll();

    void recallAll();

    void startSelectedMissions();

}
