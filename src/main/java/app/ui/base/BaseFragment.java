/*
 * Gives modal screens a content view inflated by a shared SectionAdapter from
 * getModalLayoutResId(). Once the view exists, subclasses fill the container in
 * onSetupModalRecyclerView. The helper then gets this fragment as delegate and the title as its
 * empty text. showLoading and hideLoading swap that label.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback2.Action;
import app.support.LayoutIds;
import app.support.StringIds;
import app.view.lifecycle.ViewLifecycle;
import tutorial.TutorialTag;
import mvp.MvpView;

import app.log.Logger;

/**
 * This class is to be used as base for modal screens, which display a RecyclerView
 * with titled sections.
 */
public abstract class BaseFragment<P extends ViewLifecycle, V extends MvpView> extends ModalFragment<P, V> {
    /**
     * Inflates the view in onCreateView and is released in onDestroyView, so its container exists
     * only between them.
     */
    protected final SectionAdapter contentHelper = new SectionAdapter();

    public void refreshModalTitle() {
        int titleId = getModalTitleResId();
        // A resource id of 0 means none; with getModalTitleString() also null, null reaches
        // setEmptyText, since no default title is used here.
        String title = titleId != 0 ? getString(titleId) : getModalTitleString();
        contentHelper.setEmptyText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return contentHelper.inflate(getModalLayoutResId(), inflater, container);
    }

    @Override
    public void onDestroyView() {
        contentHelper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewGroup container = this.contentHelper.getContainer();
        // With no container or no presenter, subclass setup and the fab refresh are skipped.
        if (container != null && presenter != null) {
            try {
                this.onSetupModalRecyclerView(container, LayoutInflater.from(getContext()));
                this.contentHelper.refreshFabs();
            } catch (Exception e) {
                Logger.tag("RecyclerViewModalFragment").report(e);
            }
        }

        contentHelper.setDelegate(this);
        refreshModalTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void loadItems(final TutorialTag tag, Action action) {
        // Only stores the action with its tag in the helper; nothing runs here.
        contentHelper.setPending(tag, action);
    }

    /** While a background request runs, the empty label reads "loading"; hideLoading puts the title back. */
    public void showLoading() {
        contentHelper.setEmptyText(getString(StringIds.loading));
    }

    public void hideLoading() {
        refreshModalTitle();
    }

    public String getModalTitleString() {
        return null;
    }

    public int getModalTitleResId() {
        return 0;
    }

    protected int getModalLayoutResId() {
        return LayoutIds.recycler_content;
    }

    protected void onSetupModalRecyclerView(ViewGroup container, LayoutInflater inflater) {
    }
}
