/*
 * Callback contract for reporting value or index selections per section and reading the selected
 * key.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

public interface PlayerBuildingCallback {
	void onValuesSelected(String showSection, Integer[] ids);

	void onIndexSelected(String showSection, int[] collapsedSections, int focusedInnerListIndex);

	String getSelectedKey();
}
