/*
 * An MVP view contract with start and stop hooks and methods to clear, add and commit reminder
 * rows.
 */
package app.priterix;

import mvp.MvpView;

public interface PriteRixView extends MvpView {

    void onStart();

    void onStop();

    void clearRows();

    void addReminderRow(boolean isReminderEnabled, boolean isReminderVisible);

    void commitRows();
}
