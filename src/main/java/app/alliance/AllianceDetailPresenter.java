/*
 * Finds one alliance report by id and passes it to the attached detail view. When a list loads, it
 * merges the database's sorted reports, its custom-sorted reports and the given scores, keeps the
 * first report whose id matches, and shows it only while a view is attached and a match exists.
 * attachObserver sets the view and onDestroyView clears it.
 */
package app.alliance;

import mvp.MvpView;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.alliance.AllianceReport;

import java.util.ArrayList;
import java.util.List;

public class AllianceDetailPresenter implements AllianceSelectListener {
    private AllianceDetailView view;
    private AllianceReport alliance;

    public void setView(AllianceDetailView view) {
        this.view = view;
    }

    private void showAlliance() {
        if (view != null && alliance != null) {
            view.showAllianceDetail(alliance);
        }
    }

    @Override
    public void onAllianceListLoaded(Database database, List scores, int allianceId) {
        // The capacity covers only the two database lists, so adding the scores can grow the list
        // past it.
        List<AllianceReport> allianceList = new ArrayList<>(
          database.getSortedAllianceReports().size() + database.getCustomSortedReports().size());
        allianceList.addAll(database.getSortedAllianceReports());
        allianceList.addAll(database.getCustomSortedReports());
        allianceList.addAll(scores);

        // The first match wins in order: own alliances, then others, then scores. With no match,
        // nothing is shown.
        this.alliance = null;
        for (AllianceReport alliance : allianceList) {
            if (alliance.id == allianceId) {
                this.alliance = alliance;
                break;
            }
        }

        showAlliance();
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((AllianceDetailView) view);
    }

    @Override
    public void onDestroyView() {
        this.view = null;
    }
}
