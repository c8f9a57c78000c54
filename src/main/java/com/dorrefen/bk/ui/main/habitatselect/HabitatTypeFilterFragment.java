/*
 * Shows each available habitat type as a toggle and saves the choice when the user goes back.
 * onLoadData gives the presenter the default preferences and a key suffix, taken from the
 * PREFS_KEY argument or generated by the session; the presenter loads the saved flags and sends
 * them back through setHabitatTypes. Each toggle goes straight to the presenter. On back, if at
 * least one type is on, the screen finishes with OK when the selection changed and CANCELED when
 * it did not; with none on, it stays open and shows a message.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import android.app.Activity;
import android.os.Bundle;

import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.Map;

public class HabitatTypeFilterFragment extends BaseFragment<HabitatSelectionView, HabitatTypesView>
        implements HabitatTypesView {

    @Override
    protected HabitatSelectionView createPresenter() {
        return new HabitatTypeFilterPresenter();
    }

    @Override
    protected HabitatTypesView createView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return StringIds.habitatTypeFilterLayout;
    }


    @Override
    public String getLogTag() {
        return "HabitatTypeFilterFragment";
    }

    @Override
    protected void onLoadData() {
        // Nothing loads without a presenter and a connected session.
        if (this.presenter != null && FragmentUtils.isSessionConnected(this.session)) {
            String key = this.session.generateUniquePreferenceKey();
            if (this.getArguments() != null) {
                key = this.getArguments().getString("PREFS_KEY", key);
            }
            this.presenter.showSelectionInfo(ResourceManager.getInstance().getDefaultPreferences(), key);
        }
    }

    private void onFilterConfirmed(Boolean confirmed) {
        if (confirmed && this.getActivity() != null) {
            // hasSelection compares the edits with the flags loaded at start, so saving does not
            // change its answer.
            this.finishWithResult(this.presenter.hasSelection() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, this.getActivity().getIntent());
        } else {
            this.showSnackbarText(this.getString(StringIds.selectAtLeastOneHabitatType));
        }
    }

    /**
     * Back is always consumed here; the screen closes only through onFilterConfirmed.
     */
    @Override
    public boolean onBackPressed() {
        if (this.presenter != null) {
            this.presenter.setHabitats(confirmed -> this.onFilterConfirmed((Boolean) confirmed));
        }
        return true;
    }

    @Override
    public void setHabitatTypes(Map habitatTypes) {
        if (this.presenter != null) {
            this.contentHelper.setSections(new HabitatTypeSelectionSection(habitatTypes, (type, selected) -> this.onTypeToggled((PublicHabitat.Type.PublicType) type, (Boolean) selected)));
        }
    }

    private void onTypeToggled(PublicHabitat.Type.PublicType type, Boolean selected) {
        this.presenter.setTypeSelected(type, selected);
    }

    /**
     * Returns only the argument bundle holding the key, not a fragment.
     */
    public static Bundle newInstance(String prefsKey) {
        Bundle arguments = new Bundle(1);
        arguments.putString("PREFS_KEY", prefsKey);
        return arguments;
    }
}
