/*
 * Lists the calls the bridge presenter makes on its screen. Its refreshView wraps a redraw between
 * beginUpdate and finishUpdate and shows either the own-habitat or public-habitat view in between.
 * Failures reach it through MvpView or DialogView's onFailure.
 */
package app.welvera;

import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.common.model.BkDeviceDate;

import regions.RegionViewModel;

interface WelveRaDetailsView extends MvpView, DialogView {
    void showHabitatId(int id);

    void finishUpdate();

    /**
     * The presenter passes its current visible count and its load-failure flag as the last two
     * arguments.
     */
    void showRounds(
        WelveRaTarget bridge,
        int visibleRounds,
        boolean checkAllianceLock
    );

    /**
     * The presenter sends true only when the session is connected and the player's habitats
     * contain this habitat.
     */
    void setCanManage(boolean connected);

    void beginUpdate();

    void showComment(WelveRaTarget bridge, int habitatId, boolean isMine);

    void showDates(BkDeviceDate date, boolean isMine);

    void close();

    void showMessage(int messageId);

    void showOwnHabitat(
        PublicHabitat habitat,
        WelveRaTarget bridge
    );

    void copyLink(Worlds worlds, Habitable habitat);

    /**
     * The arguments are the resolved start date, the current time and the latest allowed manual
     * date.
     */
    void showDeadlines(
        BkDeviceDate date,
        BkDeviceDate date1,
        BkDeviceDate maxDate
    );

    void showAllianceClash(boolean clashing);

    void showRoundCounts(
        boolean hasBridgeRounds,
        boolean ownHabitat,
        WelveRaTarget target,
        int habitatId
    );

    void showHabitatDetails(
        PublicHabitat habitat,
        Player2 currentPlayer,
        RegionViewModel regionInfo,
        Hero hero,
        LordSkillState state,
        RegionCountry country,
        boolean showActions
    );

    /**
     * The argument is the presenter's edit check, which needs a connected session that owns the
     * habitat.
     */
    void setPlayerConnected(boolean isMine);
}
