package navigation;

import android.view.View;

import com.dorrefen.bk.ui.main.BkBaseActivity;

import host.ActivityHost;

public interface ScreenProvider {

    ActivityHost getSession();

    BkBaseActivity getMainController();

    /**
     * The host's progress indicator, which some screens hide; null when the host has none (no
     * host activity has one yet).
     */
    default View getProgressView() {
        return null;
    }
}
