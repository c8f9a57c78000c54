/*
 * MVP view contract with a single callback that is handed one alliance report to display.
 */
package alliance.report;

import mvp.MvpView;

import com.dorrefen.bk.model.alliance.AllianceReport;

public interface AllianceMemberView extends MvpView {
    void showMember(AllianceReport member);
}
