package com.dorrefen.bk.ui.main.heroes.selection;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import java.util.Map;

/**
 * Hero actions that go through the network handler factory; outcomes come back only through the
 * callbacks passed in.
 */
public interface HeroInteractor {
    void onHeroSelected(RxNetHandlerFactory rxNetHandlerFactory, int habitatId, int slotId, Action success, ResultCallback error);

    void onHeroRemoved(RxNetHandlerFactory rxNetHandlerFactory, int habitatId, Action success, ResultCallback error);

    void onHeroesFiltered(RxNetHandlerFactory rxNetHandlerFactory, Map filter, Action success, ResultCallback error);

    /**
     * slotId is a boxed Integer here, unlike the int slotId in onHeroSelected.
     */
    void onSlotChosen(RxNetHandlerFactory rxNetHandlerFactory, Integer slotId, int habitatId, ResultCallback success);
}
