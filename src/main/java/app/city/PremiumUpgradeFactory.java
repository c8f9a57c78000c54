package app.city;

import app.callback.Action;
import app.callback.ResultCallback;
import dialog.DialogArgs;

public interface PremiumUpgradeFactory {
    UpgradeRequester getStatus();

    ResultCallback getPlayer();

    ResultCallback getAlliance();

    DialogArgs getRegion();

    int getId();

    boolean isActive();

    String getName();

    void moveTo(int x, int y, Action tHotSpotSupportItem);

    int getX();

    int getY();

    int getCount();

    boolean isVisible();

    boolean isLocked();

    int getLevel();
}
