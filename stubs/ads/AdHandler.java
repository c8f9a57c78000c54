package ads;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Stand-in for the ad service the gold shop asks for an ad before an action (ad services are not
 * rebuilt here): shows the ad with the given id, then runs onShown, or hands the failure to onError.
 */
public interface AdHandler {
    void showAd(RxNetHandlerFactory netHandlerFactory, String adId, Action onShown, ResultCallback<Throwable> onError);
}
