package app.combat;

import app.callback2.ResultCallback;
import mvp.MvpView;

import com.dorrefen.common.model.BkDeviceDate;

/**
 * View side of the transit screens. The presenter calls it only while the view is attached.
 */
public interface TransitView extends MvpView {

    void setProgressVisible(boolean isVisible);

    /**
     * Updates sections related to the arrival date of the transport
     * @param targetDate chosen date; null if it is default
     * @param fromPhase phase of the day at the assumed time of departure
     * @param toPhase phase of the day at the assumed time of arrival
     */
    void onTransitTimeChanged(long current, BkDeviceDate targetDate, int fromPhase, int toPhase);

    /**
     * transitDate is preselected. startDate and endDate bound the range the user can choose from.
     */
    void showTransitDialog(ResultCallback callback,
                                  BkDeviceDate transitDate, BkDeviceDate startDate, BkDeviceDate endDate);

    /**
     * The kind of transit the screen sends; 1 unless a screen says otherwise.
     */
    int getTransitType();

}
