/*
 * View contract that shows a report together with a hero and is told when it closes.
 */
package app.report;

import mvp.MvpView;

import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.server.Hero;

interface ReportHeroView extends MvpView {

    void showHeroReport(Report report, Hero hero);

    void onHeroReportClosed();
}
