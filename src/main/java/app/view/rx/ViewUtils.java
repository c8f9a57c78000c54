package app.view.rx;

import android.view.View;

import io.reactivex.Observable;
import kotlin.Unit;

/**
 * Views as streams of their events.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @return the view's clicks, one Unit each; the view's click listener is set while subscribed
     * and cleared on dispose
     */
    public static Observable<Unit> resolve(final View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> emitter.onNext(Unit.INSTANCE));
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }
}
