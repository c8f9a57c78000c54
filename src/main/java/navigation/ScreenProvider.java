package navigation;

import com.dorrefen.bk.ui.main.BkBaseActivity;

import host.ActivityHost;

public interface ScreenProvider {

    ActivityHost getSession();

    BkBaseActivity getMainController();
}
