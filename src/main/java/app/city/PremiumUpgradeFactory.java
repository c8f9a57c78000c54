/*
 * Declares an item that reports its id, name, position, count, level and active, visible and
 * locked flags, hands out callbacks and region arguments, and can be moved to coordinates with an
 * Action.
 */
package app.city;

import app.callback2.Action;
import app.callback2.ResultCallback;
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
