package mvp;

/**
 * A screen that shows the failure of a request it started.
 */
public interface BuildingErrorListener {
    void onError(Throwable error);
}
