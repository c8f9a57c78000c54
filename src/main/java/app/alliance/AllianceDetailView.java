/*
 * View contract that displays the details of one alliance report.
 */
package app.alliance;

import mvp.MvpView;

import com.dorrefen.bk.model.alliance.AllianceReport;

public interface AllianceDetailView extends MvpView {
    void showAllianceDetail(AllianceReport alliance);
}
