package app.report;

import androidx.annotation.Nullable;

import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.server.Hero;

import mvp.MvpView;

/**
 * The report screen as its presenter sees it.
 */
interface ReportView extends MvpView {

    void onReportLoaded(Report report, @Nullable Hero hero);

    void onCloseRequested();
}
