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

    /** Same as {@link #dispose(io.reactivex.disposables.Disposable)}; callers then set a new composite. */
    public static void disposeAll(io.reactivex.disposables.Disposable disposable) {
        dispose(disposable);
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

    /** Same as {@link #clear(io.reactivex.disposables.CompositeDisposable)}; callers then add anew. */
    public static void reset(io.reactivex.disposables.CompositeDisposable disposables) {
        clear(disposables);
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

    /** Same check as {@link #requireNotNull(Object)}. */
    public static void attach(Object disposables) {
        requireNotNull(disposables);
    }

    /** Same check as {@link #requireNotNull(Object)}. */
    public static void register(Object disposables) {
        requireNotNull(disposables);
    }

    /** Same check as {@link #requireNotNull(Object)}. */
    public static void validate(Object disposables) {
        requireNotNull(disposables);
    }
}
