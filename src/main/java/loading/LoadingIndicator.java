package loading;

/**
 * Shows and hides the progress shown while a request runs.
 */
public interface LoadingIndicator {

    void showLoading();

    void hideLoading();
}
