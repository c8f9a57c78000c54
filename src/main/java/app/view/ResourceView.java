package app.view;

import mvp.MvpView;

/**
 * The recall settings screen: the presenter clears the sections, adds the units row and, when
 * enabled, the lords row, shows them, and closes the screen once a mode is chosen.
 */
public interface ResourceView extends MvpView {

    void addRecallLordsSection(boolean hasRecallableLords, int selectedMode);

    void clearSections();

    void showSections();

    void closeWithResult();
    void addRecallUnitsSection(int selectedMode);
}
