/*
 * Hands the sender a dynamic proxy of ServerRequestHandler that records the first argument of each
 * requestWithCallbacks call and returns null for every method. The test checks that the sent
 * request's string form names TrackingAction and carries the impression action, the context and
 * the identifier.
 */
package analytics;

import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.pay.PurchaseEvents;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A purchase-funnel event goes to the game server as a purchaseFlow tracking request. */
public class PurchaseAnalyticsSenderTest {

    @Test
    public void popUpShownIsSentAsImpression() {
        List<Object> sent = new ArrayList<>();
        ServerRequestHandler handler = (ServerRequestHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServerRequestHandler.class}, (proxy, method, args) -> {
                    // Calls to any other method are ignored; only the request object is kept.
                    if (method.getName().equals("requestWithCallbacks")) sent.add(args[0]);
                    // Null serves void methods and object results; a method returning a primitive
                    // would fail on this null.
                    return null;
                });
        PurchaseAnalyticsSender.Companion.create(PurchaseEvents.TrackingFactory.createPopUpShownEvent("gold pop-up", "s1")).send(handler);
        // sent.get(0) throws if nothing was sent, which fails the test.
        String action = String.valueOf(sent.get(0));
        // The action text is the assertion message, so a failure shows what was actually sent.
        assertTrue(action, action.contains("TrackingAction/") && action.contains("eventAction=impression")
                && action.contains("eventContext=gold pop-up") && action.contains("eventIdentifier=s1"));
    }
}
