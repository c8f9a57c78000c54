package mvp;

/**
 * A view that reports a failed request to the player; fragments implement it through
 * {@link app.ui.base.FragmentUtils#onFailure(Throwable)}.
 */
public interface DialogView extends MvpView {

    void onFailure(Throwable error);
}
