package ads;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Stand-in for the ad service client (ad services are not rebuilt here): no ad is ever available,
 * so every request ends in onError and onShown never runs.
 */
public class ApiClient implements AdHandler {
    @Override
    public void showAd(RxNetHandlerFactory netHandlerFactory, String adId, Action onShown, ResultCallback<Throwable> onError) {
        if (onError != null) {
            onError.onResult(new IllegalStateException("No ad available"));
        }
    }
}
