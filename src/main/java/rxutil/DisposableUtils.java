package rxutil;

/**
 * Null-safe helpers for ending RxJava subscriptions, for both RxJava 2 and RxJava 3 types.
 * dispose ends a subscription for good; clear ends every subscription of a composite, which stays
 * usable for new ones.
 */
public final class DisposableUtils {

    private DisposableUtils() {
    }

    public static void dispose(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void dispose(io.reactivex.rxjava3.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void clear(io.reactivex.disposables.CompositeDisposable disposables) {
        if (disposables != null) {
            disposables.clear();
        }
    }

    public static void clear(io.reactivex.rxjava3.disposables.CompositeDisposable disposables) {
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Throws NullPointerException when the composite has not been created yet, before callers add
     * to it.
     */
    public static void requireNotNull(Object disposables) {
        if (disposables == null) {
            throw new NullPointerException("disposables must be created before use");
        }
    }

}
