package app.contract;

import app.section.Section;
import app.support.GameSession;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import mvp.MvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the settings screens. The subclass loads once the session is connected
 * (onSessionAvailable) and adds its rows to settingRows() between onLoadFinished (which clears
 * them) and onLoadStarted (which shows them). Messages and errors go to a snackbar.
 */
public abstract class BaseSettingsFragment<P extends ProgressView, V extends ErrorView> extends BaseFragment<P, V>
        implements ErrorView {

    private final List<Section> rows = new ArrayList<>();

    /** The view contract the presenter drives; normally the fragment itself. */
    public abstract V getViewContract();

    /** Runs from onLoadData once the session is connected. */
    public abstract void onSessionAvailable();

    @Override
    protected MvpView createView() {
        return getViewContract();
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session)) {
            onSessionAvailable();
        }
    }

    public GameSession getGameSession() {
        return session;
    }

    /** The rows of the next onLoadStarted; the live list. */
    public List<Section> settingRows() {
        return rows;
    }

    @Override
    public void showMessage(String message) {
        showSnackbarText(message);
    }

    @Override
    public void showError(Throwable e) {
        showSnackbarText(e == null ? null : e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onLoadFinished() {
        hideLoading();
        rows.clear();
    }

    @Override
    public void onLoadStarted() {
        contentHelper.setSections(rows.toArray(new Section[0]));
    }
}
