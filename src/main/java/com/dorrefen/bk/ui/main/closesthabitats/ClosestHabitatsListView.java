/*
 * View contract for a paged list of public habitats: showing or hiding habitats of a public type,
 * page counts, the habitat list, loading state and errors.
 */
package com.dorrefen.bk.ui.main.closesthabitats;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.List;

import mvp.MvpView;

public interface ClosestHabitatsListView extends MvpView {

	void showTypeHabitats(PublicHabitat.Type.PublicType type);

	void hideTypeHabitats(PublicHabitat.Type.PublicType type);

	void showPageCount(int pageCount , int currentPage);
	void showHabitats(List<PublicHabitat> habitats, PublicHabitat habitatToNavigate, boolean isTableUpdate);
	void showLoading();
	void hideLoading();
	void showError(Throwable throwable);
}
