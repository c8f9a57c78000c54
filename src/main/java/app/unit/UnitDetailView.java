package app.unit;

import app.model.collections.ModifierList;
import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;

import java.util.List;

/**
 * The unit detail presenter drives this view. setProgressVisible shows or hides the refresh
 * button.
 */
interface UnitDetailView extends MvpView, DialogView {

    void showSections(OwnedHabitat habitat, Unit unit, List specialAbilities, ModifierList modifiers);

    void showUnit(Unit unit);

    void setProgressVisible(boolean visible);

    /** Shows the button that opens the recruiting screen of the unit. */
    void showRecruitButton(boolean visible);
}
