/*
 * View contract that displays a selection set alongside two maps.
 */
package app.report;

import mvp.MvpView;

import java.util.Map;
import java.util.Set;

interface ReportSelectionView extends MvpView {

    void showSelection(Set selection, Map types, Map conf);
}
