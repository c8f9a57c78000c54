/*
 * View contract that shows a name, unit details and an options message paired with an Action, and
 * can close itself.
 */
package app.comment;

import app.callback2.Action;

import com.dorrefen.common.model.BkDeviceDate;

import mvp.DialogView;
import mvp.MvpView;

public interface ArmyView extends MvpView, DialogView
{
    void close();

    void showName(String name);

    void showOptions(String message, Action action);

    void showUnitDetails(String name, int units, String details, BkDeviceDate date, boolean enabled);
}
