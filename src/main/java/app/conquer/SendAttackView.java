/*
 * Package-private view contract joining the lifecycle and action callbacks. It loads send-attack
 * data for a habitat using five flags, clears sections and shows a target count and a unit limit.
 */
package app.conquer;

import com.dorrefen.bk.model.Session;

import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

interface SendAttackView extends ViewLifecycle, ActionCallbackBase {
    void clearSections();

    void loadSendAttack(Session session, int habitatId, int count, boolean first, boolean second, boolean third, boolean fourth, boolean fifth);

    void showTargetCount(int count);

    void showUnitLimit(int limit);
}
