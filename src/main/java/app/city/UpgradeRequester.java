package app.city;

import app.callback.ResultCallback;

public interface UpgradeRequester {
    void addOption(int pos, String title, ResultCallback callback, ResultCallback callback2);
}
