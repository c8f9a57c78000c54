package app.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback2.ResultCallback;
import app.support.LayoutIds;
import app.support.PermissionRes;
import app.support.StringIds;
import app.view.lifecycle.ViewLifecycle;
import tutorial.TutorialTag;
import mvp.MvpView;

import com.dorrefen.bk.ext.ResourceManager;

import app.log.Logger;

/**
 * This class is to be used as base for stackable game screens, which display a RecyclerView
 * with titled sections.
 */
public abstract class BaseMvpFragment<P extends ViewLifecycle, V extends MvpView> extends FragmentRequest<P, V> {
    protected final SectionAdapter contentHelper = new SectionAdapter();

    /**
     * Runs on a background thread and blocks for at most 40 × 350 ms = 14 s. The callback runs on
     * the UI thread only if the view was found and the activity is still attached.
     */
    private void waitForView(final TutorialTag tag, final ResultCallback callback) {
        View view = null;
        int countdown = 0;
        // polls for the tagged view, at most 40 times every 350 ms
        while (view == null && countdown < 40) {
            try {
                Thread.sleep(350);
                view = findTaggedView(tag);
                // This counts the attempts; each one starts with the 350 ms sleep.
                countdown += 1;
            } catch (InterruptedException e) {
                // An interrupt can only arrive while no view has been found yet, so the callback
                // is not run.
                break;
            }
        }
        Activity activity = this.getActivity();
        if (activity != null) {
            final View finalView = view;
            if (view != null) {
                activity.runOnUiThread(() -> runCallback(callback, finalView));
            }
        }
    }

    private void startWaitingThread(final TutorialTag tag, ResultCallback callback) {
        // A new thread is started for each request so that the polling never blocks the UI thread.
        new Thread(() -> waitForView(tag, callback)).start();
    }

    /** Binds the shown sections' rows again, after a value they read has changed. */
    protected void refreshSections() {
        contentHelper.reset();
    }

    /** While a background request runs, the empty label reads "loading"; hideLoading puts the title back. */
    public void showLoading() {
        contentHelper.setEmptyText(getString(StringIds.loading));
    }

    public void hideLoading() {
        refreshTitle();
    }

    public void refreshTitle() {
        // first we check if a resource id for the title is set
        // if not, we try getTitleString
        int titleId = getTitleResId2();
        // A title resource takes precedence over getTitleString(); getString() throws if the
        // fragment is not attached.
        String title = titleId != 0 ? getString(titleId) : getTitleString();
        // if this is still null, we use the default title
        if (title == null) {
            title = getString(StringIds.default_title);
        }


        contentHelper.setEmptyText(title);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super creates the presenter; its returned view is discarded and replaced by the section
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return contentHelper.inflate(getLayoutResId(), inflater, container);
    }

    @Override
    public void onDestroyView() {
        contentHelper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // While the activity is finishing, setup is skipped but super.onViewCreated() still runs,
        // so the menu provider is added and data can still load.
        if (getActivity() != null && !getActivity().isFinishing()) {

            ViewGroup container = this.contentHelper.getContainer();
            // Recycler setup needs a presenter, which is missing when the session rule in
            // onCreateView() failed.
            if (container != null && presenter != null) {
                this.onSetupRecyclerView(container, LayoutInflater.from(getContext()));
                this.contentHelper.refreshFabs();
            }

            contentHelper.setDelegate(this);

            refreshTitle();
            if (getHintRes() != 0) {
                contentHelper.setEmptyText(getString(getHintRes()));
            }
        } else {
            Logger.tag("RecyclerViewGameStackableFragment").report(new IllegalStateException("Activity is finishing in onViewCreated"));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    protected int getLayoutResId() {
        return LayoutIds.recycler_content;
    }

    /**
     * A string shown in the list's empty label instead of the title; 0 for none.
     */
    protected int getHintRes() {
        return 0;
    }

    protected void onSetupRecyclerView(ViewGroup container, LayoutInflater inflater) {
    }


    @Override
    public void dispatchPending(final TutorialTag tag, ResultCallback callback) {
        // The resource flag decides between running the tagged action directly and polling for the
        // view on a background thread.
        if (ResourceManager.getInstance().getBoolean2(PermissionRes.immediate_tutorial_action)) {
            contentHelper.setPending(tag, () -> this.executeUpdate(tag, callback));
        } else {
            contentHelper.setPending(tag, () -> startWaitingThread(tag, callback));
        }
    }

    private void executeUpdate(TutorialTag tag, ResultCallback callback) {
        attachTaggedAction(tag, true, callback);
    }

    private static void runCallback(ResultCallback r, View target) {
        r.accept(target);
    }

    public String getTitleString() {
        return null;
    }

    public int getTitleResId2() {
        return 0;
    }
}
