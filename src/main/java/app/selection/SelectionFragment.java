/*
 * Base fragment for selection screens: each updateSelection call from the presenter rebuilds two
 * sections, a select-all row and the subclass's item list. Both sections report user changes back
 * to the presenter, which updates its selection and calls updateSelection again. The activity
 * title is set from getTitleResId before the base view setup runs.
 */
package app.selection;

import android.os.Bundle;
import android.view.View;

import app.section.SelectAllSection;
import app.ui.base.BaseFragment;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.LimitModel;

import java.util.List;
import java.util.Set;

abstract public class SelectionFragment<T, P extends SelectionView, V extends SelectionListView> extends BaseFragment<P, V> implements SelectionListView {
    @Override
    public void updateSelection(List items, Set selected) {
        // The select-all row starts checked only when the counts match, for example 5 items with 5
        // selected.
        contentHelper.setSections(
                // секция выбора всех
                new SelectAllSection(getLimitModel(), items.size() == selected.size(), this::notifyAllSelected),
                createSection(items, selected, this::notifySelectionChanged));
    }

    private void notifySelectionChanged(Object what, boolean isSelected) {
        // After teardown the presenter may be null, and the change is then dropped.
        if (presenter != null) {
            presenter.setItemSelected(what, isSelected);
        }
    }
    private void notifyAllSelected(boolean isSelected) {
        if (presenter != null) {
            presenter.setAllSelected(isSelected);
        }
    }

    protected abstract SelectableListSection createSection(List<T> items, Set<T> selected, SelectableListSection.SelectionListener listener);

    protected abstract LimitModel getLimitModel();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getActivity() can be null while the fragment is detached, so the title is skipped.
        if (getActivity() != null) {
            getActivity().setTitle(ResourceManager.getInstance().getStringFromContext(getContext(), getTitleResId()));
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
