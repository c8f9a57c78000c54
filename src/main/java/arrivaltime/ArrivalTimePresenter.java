package arrivaltime;

import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter;

import app.errors.SchedulerProvider;

/** Presenter for calculating arrival time of units at the desired habitat. */
class ArrivalTimePresenter extends BaseArrivalTimePresenter
        implements ArrivalTimePresenterContract {
        
    /**
     * Creates the presenter.
     *
     * @param schedulerProvider scheduler provider.
     */
    protected ArrivalTimePresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }
    
    /**
     * Preference key for the habitat action type used by the base presenter.
     */
    @Override
    protected String getActionKeySuffix() {
        return "HABITAT_ACTION_TYPE_ID";
    }
    
    /**
     * Preference key for the chosen unit in the arrival-time calculation.
     */
    @Override
    protected String getUnitKeySuffix() {
        return "ARRIVAL_TIME_UNIT_ID";
    }

    /**
     * The sort order of the arrival list is its display order: toggling it reverses the list.
     */
    @Override
    public void toggleSortOrder() {
        toggleReversed();
    }
    
}
