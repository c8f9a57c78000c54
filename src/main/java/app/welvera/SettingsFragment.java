/*
 * Hosts the transit settings screen, backed by a WelveRaSelectionModel presenter, and reads the
 * habitat type from its arguments. Once the session is connected, loading data initializes the
 * presenter with the player and that type. The presenter's showSettings call builds a toggle-list
 * section and, behind a feature flag, a slider section. Every change goes straight to the
 * presenter. Backing out with pending changes triggers a save instead of closing, and the activity
 * finishes when onSettingsSaved is called.
 */
package app.welvera;

import android.os.Bundle;

import app.section.Section;
import app.support.LayoutIds;
import app.support.StringIds;
import app.ui.base.BaseFragment;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;

import java.util.LinkedList;
import java.util.List;

public class SettingsFragment extends BaseFragment<WelveRaTransitPresenter, WelveRaTransitView>
        implements WelveRaTransitView {

    /**
     * Toggle rows report add or remove per position, which maps to select or deselect.
     */
    private void onAmountChanged(boolean add, Integer itemPosition) {
        if (add) {
            presenter.select(itemPosition);
        } else {
            presenter.deselect(itemPosition);
        }
    }

    @Override
    public String getLogTag() {
        return "WelveRaSettingsFragment";
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press while changes are pending; a null presenter or no pending
        // changes falls through to the default handling.
        if (presenter != null && presenter.isDirty()) {
            presenter.saveSettings();

            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void showSettings(int[] timeTable, int minimumTravelTime, int timeInterval) {
        List sections = new LinkedList();

        sections.add(new WelveRaTransitSection(timeTable, presenter.getSelectedIds(), (add, position) -> onAmountChanged((Boolean) add, (Integer) position)));

        // The unit amount slider appears only when the feature flag is set. Its minimum is the
        // minimum travel time and its start offset is the time interval.
        if (GameSession2.getInstance().getDefaultValues().featureWelveRaUnitAmount) {
            sections.add(new SeekBarSection(minimumTravelTime, timeInterval, StringIds.unitAmountHeader, value -> setAmount((Integer) value)));
        }

        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    private void setAmount(int amount) {
        presenter.setAmount(amount);
    }

    @Override
    public void onSettingsSaved() {
        finishActivity();
    }

    @Override
    protected void onLoadData() {
        Session session = SettingsFragment.this.session.session;

        if (session.isConnected() && getArguments() != null) {
            // A missing habitatType argument is read as -1. Without a connection or arguments the
            // presenter is not initialized.
            presenter.initialize(session.getPlayer(), getArguments().getInt("habitatType", -1));
        }
    }

    @Override
    protected WelveRaTransitPresenter createPresenter() {
        return new WelveRaSelectionModel();
    }

    @Override
    protected WelveRaTransitView createView() {
        return this;
    }

    @Override
    protected int getModalLayoutResId() {
        return LayoutIds.recycler_content;
    }

    /**
     * Builds the arguments read back in onLoadData under the same habitatType key.
     */
    public static Bundle createArguments(int habitatType) {
        Bundle args = new Bundle(1);
        args.putInt("habitatType", habitatType);

        return args;
    }
}
