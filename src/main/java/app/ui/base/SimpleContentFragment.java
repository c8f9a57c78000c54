package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.support.LayoutIds;

import mvp.MvpView;
import app.view.lifecycle.ViewLifecycle;

/**
 * Base class for simple content fragments. Subclasses may specify the layout file and the title.
 */
public abstract class SimpleContentFragment<P extends ViewLifecycle, V extends MvpView> extends ViewCreatedFragment<P, V> {
    protected final SectionAdapter contentHelper = new SectionAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super creates the presenter; its returned view is discarded in favour of the content
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        return contentHelper.inflate(getContentLayoutResId(), inflater, container);
    }

    @Override
    public void onDestroyView() {
        contentHelper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Unlike the list bases, this step needs no presenter and offers no recycler setup hook.
        if (this.contentHelper.getContainer() != null) {
            this.contentHelper.refreshFabs();
        }
        contentHelper.setDelegate(this);
        int titleId = getTitleResId3();
        // A title resource takes precedence; otherwise getContentTitleString() is used, which may
        // be null.
        contentHelper.setEmptyText(titleId != 0 ? getString(titleId) : getContentTitleString());

        super.onViewCreated(view, savedInstanceState);
    }

    public String getContentTitleString() {
        return null;
    }

    /**
     * The resource id for the title text. By default {@code 0} will be used
     * and will be ignored.
     *
     * @return The id of the object which will be used as title. {@code 0} will be ignored
     */
    public int getTitleResId3() {
        return 0;
    }

    protected int getContentLayoutResId() {
        return LayoutIds.recycler_content;
    }
}
