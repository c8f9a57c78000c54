package resourcerequest;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;

import massaction2.MassActionPresenter;

/**
 * Presenter for the request-resources screen, covering loading, confirming, amount changes and
 * unit picks.
 */
interface ResourcesMassActionPresenter extends MassActionPresenter {

    /**
     * preferencesKey is made per account; the fragment builds it from the session token.
     */
    void loadResources(Session session, GameSession2 gameSession2, int gameResourceId,
                       String preferencesKey, boolean gameSettings);

    void onConfirmAll();

    void onSectionAmount(int amount);

    void onUnitPicked(int unitId);

    /** Sends the resource requests of the current distribution to the selected habitats. */
    void sendDistribution();

    /** The screen's action button: sends the requests ({@link #sendDistribution}). */
    void reload();
}
