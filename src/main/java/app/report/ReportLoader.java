/*
 * Contract for stepping through reports one at a time, with position, count, selection and delete
 * confirmation.
 */
package app.report;

import com.dorrefen.bk.model.reports.Report;

import java.util.Set;

interface ReportLoader {
    void confirmDelete();

    Set getSelection();

    int getPosition();

    int getCount();

    Report getCurrentReport();

    void showNext();

    void showPrevious();
}
