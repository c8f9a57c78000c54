package missions.ui;

import massaction2.BaseMassActionContract;

interface MassActionPresenter extends BaseMassActionContract {

    void reloadMissions();

    void speedUpAll();

    void recallAll();

}
