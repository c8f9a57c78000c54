/*
 * Navigation calls a news feed view offers: open a report, a player, a region or any fragment
 * request.
 */
package alliance.report;

import androidx.annotation.NonNull;

import app.ui.base.FragmentRequest;

import com.dorrefen.bk.model.alliance.AllianceReport;

public interface NewsFeedView {

    void showEvent(@NonNull AllianceReport report);

    void showPlayer(int playerId);

    void addSection(@NonNull FragmentRequest request);

    void showRegion(int regionId);

}
