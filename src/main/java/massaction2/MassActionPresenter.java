package massaction2;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import app.net.parse.RxNetHandlerFactory;
import com.jakewharton.rxbinding3.InitialValueObservable;

/**
 * Presenter of a mass-action screen: the habitat list with its selection, search and sorting.
 */
public interface MassActionPresenter extends LifecycleAwarePresenter {

    void initialize(Session game, GameSession2 gameSession, String keySuffix, boolean compact);

    void setListener(RxNetHandlerFactory listener);

    void selectPublicType(PublicHabitat.Type.PublicType publicType, boolean select);

    void setSortingLogic(int sortingLogic);

    void searchQueryChanged(InitialValueObservable<CharSequence> events);

    void saveSortingSettings();

    void setSorting(int id, int specId);

    void onHabitatSelected(OwnedHabitat habitat, boolean selected);

    /**
     * @return true when the back press was consumed
     */
    boolean onBackPressed();
}
