package support;

import app.errors.SchedulerProvider;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the database repositories work on: the Android main thread, RxJava's io pool and
 * its computation pool.
 */
public class RepositoryDispatcher implements SchedulerProvider {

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
