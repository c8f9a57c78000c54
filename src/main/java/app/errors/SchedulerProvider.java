package app.errors;

import io.reactivex.Scheduler;

/**
 * Supplies three schedulers, addressed by position from first to third: the first delivers on the
 * main thread, the second runs background (io) work, the third runs computation work. Callers also
 * reach them under the names below.
 */
public interface SchedulerProvider {
    Scheduler getFirstWidget();

    Scheduler getSecondWidget();

    Scheduler getThirdWidget();

    default Scheduler firstWidget() {
        return getFirstWidget();
    }

    default Scheduler ui() {
        return getFirstWidget();
    }

    default Scheduler main() {
        return getFirstWidget();
    }

    default Scheduler getMain() {
        return getFirstWidget();
    }

    default Scheduler mainThread() {
        return getFirstWidget();
    }

    default Scheduler mainScheduler() {
        return getFirstWidget();
    }

    default Scheduler getMainScheduler() {
        return getFirstWidget();
    }

    default Scheduler getObserveScheduler() {
        return getFirstWidget();
    }

    default Scheduler io() {
        return getSecondWidget();
    }

    default Scheduler ioScheduler() {
        return getSecondWidget();
    }

    default Scheduler getIoScheduler() {
        return getSecondWidget();
    }

    default Scheduler background() {
        return getSecondWidget();
    }

    default Scheduler getBackground() {
        return getSecondWidget();
    }

    default Scheduler backgroundScheduler() {
        return getSecondWidget();
    }

    default Scheduler dataThread() {
        return getSecondWidget();
    }

    default Scheduler getWorkerWidget() {
        return getSecondWidget();
    }

    default Scheduler computation() {
        return getThirdWidget();
    }
}
