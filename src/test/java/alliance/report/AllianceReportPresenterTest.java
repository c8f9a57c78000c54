/*
 * Builds two reports with ids 4 and 9, and attaches a lambda observer that records each report the
 * presenter shows. Both reports are passed with id 9, and the first shown must be the very object
 * with that id, not the first in the list.
 */
package alliance.report;

import static org.junit.Assert.assertSame;

import com.dorrefen.bk.model.alliance.AllianceReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alliance report detail shows the report whose id the tapped news row handed on. */
@RunWith(RobolectricTestRunner.class)
public class AllianceReportPresenterTest {

    @Test
    public void showsTheTappedReport() {
        AllianceReport first = new AllianceReport();
        first.id = 4;
        AllianceReport tapped = new AllianceReport();
        tapped.id = 9;
        List<AllianceReport> shown = new ArrayList<>();
        AllianceReportPresenter presenter = new AllianceReportPresenter();
        // The method reference is cast to AllianceMemberView, so each report shown is appended to
        // the list.
        presenter.attachObserver((AllianceMemberView) shown::add);
        // 9 is a report id, matching tapped.id, not a list index; the list has only two entries.
        presenter.setItems(new ArrayList<Object>(Arrays.asList(first, tapped)), 9);
        assertSame(tapped, shown.get(0));
    }
}
