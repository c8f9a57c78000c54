package app.errors;

import mp.lib.model.Widget;

/**
 * Supplies three widgets, addressed by position from first to third.
 */
public interface SchedulerProvider {
    Widget getFirstWidget();

    Widget getSecondWidget();

    Widget getThirdWidget();
}
