package app.errors;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers of a fragment that has no main controller: the main thread, io and computation.
 */
public class DefaultSchedulerProvider implements SchedulerProvider {

    @Override
    public Scheduler getFirstWidget() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler getSecondWidget() {
        return Schedulers.io();
    }

    @Override
    public Scheduler getThirdWidget() {
        return Schedulers.computation();
    }
}
