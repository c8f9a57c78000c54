/*
 * Tracks which habitat types are enabled under one preference key suffix, with the stored flags in
 * savedTypes and the user's edits in selectedTypes, both in available-type order.
 * showSelectionInfo must be called first, because it sets the preferences and suffix that loading
 * and saving use; it then passes the editable map to the view. setHabitats writes every flag only
 * when at least one is on and reports that result to the callback.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import app.callback2.ResultCallback;

import mvp.MvpView;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HabitatTypeFilterPresenter implements HabitatSelectionView {

	private PreferenceStore settings;
	private String prefsSuffix;
	private final Map selectedTypes = new LinkedHashMap();
	private final Map savedTypes = new LinkedHashMap();
	private HabitatTypesView view;

	/**
	 * The suffix comes before the id: suffix "w" and id 3 give PREFS_KEY_SELECTED_HABITAT_TYPE_w3.
	 */
	static String prefsKey(int baseKey, String suffix) {
		return "PREFS_KEY_SELECTED_HABITAT_TYPE_" + suffix + baseKey;
	}

	@Override
	public void setHabitats(ResultCallback callback) {
		boolean valid = selectedTypes.values()
				.contains(Boolean.TRUE);
		if (valid) {
			PreferenceStore.PreferencesEditor editor = settings.edit();
			for (Map.Entry entry : (Set<Map.Entry>) selectedTypes.entrySet()) {
				int baseKey = ((PublicHabitat.Type.PublicType) entry.getKey()).id;
				editor.putBoolean(prefsKey(baseKey, prefsSuffix), ((Boolean) entry.getValue())
						.booleanValue());
			}
			editor.apply();
		}

		callback.onResult(valid);
	}

	void loadSavedTypes() {
		List<PublicHabitat.Type.PublicType> types = PublicHabitat.Type.PublicType.getAvailableTypes();
		boolean isSelected;

		for (PublicHabitat.Type.PublicType type : types) {
			// A type with no stored flag counts as enabled.
			isSelected = settings.getBoolean(prefsKey(type.id, prefsSuffix), true);
			savedTypes.put(type, Boolean.valueOf(isSelected));
			selectedTypes.put(type, Boolean.valueOf(isSelected));
		}
	}

	@Override
	public void showSelectionInfo(PreferenceStore settings, String prefsSuffix) {
		this.settings = settings;
		this.prefsSuffix = prefsSuffix;
		this.loadSavedTypes();
		if (this.view != null) {
			this.view.setHabitatTypes(selectedTypes);
		}

	}

	@Override
	public void setTypeSelected(PublicHabitat.Type.PublicType type, boolean selected) {
		this.selectedTypes.put(type, selected);
	}

	@Override
	public void attachObserver(MvpView observer) {
		this.setView((HabitatTypesView) observer);
	}

	public void setView(HabitatTypesView view) {
		this.view = view;
	}

	@Override
	public void onDestroyView() {
		this.view = null;
	}

	/**
	 * True when the edits differ from the flags loaded by loadSavedTypes; saving does not update
	 * savedTypes.
	 */
	@Override
	public boolean hasSelection() {
		return !this.selectedTypes.equals(this.savedTypes);
	}

}
