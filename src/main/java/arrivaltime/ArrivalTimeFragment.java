/*
 * Loads the target habitat from the session database and hands it to the presenter, together with
 * the game state, the units, the session prefix and a stored time value. newInstance stores only
 * the habitat id under "habitat_id". onLoadData reads "timeType" from the arguments and uses it
 * both as the type and, turned into a string, as the key of the long time value. The fragment
 * serves as its own view.
 */
package arrivaltime;

import android.os.Bundle;

import app.model.collections.UnitList;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimeFragment;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter;

/** Fragment to calculate the arrival time of the units at the desired habitat. */
public class ArrivalTimeFragment
        extends
            BaseArrivalTimeFragment<ArrivalTimePresenterContract, ArrivalTimeViewContract>
        implements
            ArrivalTimeViewContract {
    
    /**
     * Returns a new instance of the calculation fragment.
     * 
     * @param targetHabitatId the id of the target habitat.
     * @return The fragment instance.
     */
    public static BaseArrivalTimeFragment newInstance(int targetHabitatId) {
        final ArrivalTimeFragment fragment = new ArrivalTimeFragment();
        
        // Capacity 1 matches the single value stored; no timeType is set here, so onLoadData falls
        // back to the arrival-time type.
        final Bundle b = new Bundle(1);
        b.putInt("habitat_id", targetHabitatId);
        fragment.setArguments(b);
        
        return fragment;
    }
    
    @Override
    protected void onLoadData() {
        final GameSession2 gameSession = GameSession2.getInstance();
        UnitList units = gameSession.getGameState().units;
        
        // When there are no arguments or no stored timeType, the arrival-time type id is used.
        final int timeType = getArguments() != null
                ? getArguments().getInt("timeType",
                        BaseArrivalTimePresenter.ArrivalTimeType.ARRIVAL_TIME.getId())
                : BaseArrivalTimePresenter.ArrivalTimeType.ARRIVAL_TIME.getId();
        
        // The habitat is looked up only when a session exists; a null result skips loading.
        PublicHabitat habitat = session != null
                ? session.session.getDatabase().getPublicHabitat(habitatId) : null;
        
        if (habitat != null && presenter != null && FragmentUtils.isSessionConnected(session)) {
            
            // The time value is the long stored under the time type id as a string; Bundle.getLong
            // returns 0 when that key is absent.
            presenter.loadHabitat(habitat, session.session,
                    GameSession2.getInstance().getGameState(),
                    units, session.session.getPrefix(), getArguments()
                            .getLong(String.valueOf(timeType)),
                    timeType);
        }
    }
    
    @Override
    protected ArrivalTimePresenterContract createPresenter() {
        return new ArrivalTimePresenter(getSchedulerProvider());
    }
    
    @Override
    public String getLogTag() {
        return "ArrivalTimeFragment";
    }
    
    @Override
    protected ArrivalTimeViewContract createView() {
        // The fragment implements the view contract itself.
        return this;
    }
    
}
