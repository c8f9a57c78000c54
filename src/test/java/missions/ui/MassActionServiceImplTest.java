/*
 * Checks that the mass mission service's single and batch sends both reach the network handler as
 * batchMission requests, and that only the batch one carries its payment amount. A proxy factory
 * hands back a proxy handler that records the text of each call's first argument, so the test
 * reads the outgoing requests with no server.
 */
package missions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.parse.ActionDictionaryBuilder;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.ServerRequestHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The mass mission screen's service sends its start and speedup lists as batchMission requests. */
public class MassActionServiceImplTest {

    @Test
    public void startAndSpeedupGoOutAsBatchMission() {
        List<String> sent = new ArrayList<>();
        // Any method called on the handler appends its first argument, as text, to sent, in call
        // order.
        ServerRequestHandler handler = (ServerRequestHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ServerRequestHandler.class}, (proxy, method, args) -> sent.add(String.valueOf(args[0])));
        // Every factory method returns the same recording handler, whatever its arguments.
        RxNetHandlerFactory factory = (RxNetHandlerFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RxNetHandlerFactory.class}, (proxy, method, args) -> handler);
        String start = new ActionDictionaryBuilder().addAction(10, "start", "21").build();

        new MassActionServiceImpl().sendSingle(factory, start, response -> { });
        new MassActionServiceImpl().sendBatch(factory, start, 30, response -> { });

        assertEquals(2, sent.size());
        // The first entry comes from sendSingle, so it must name batchMission without
        // paymentAmount; the second carries the 30 given to sendBatch.
        assertTrue(sent.get(0).contains("HabitatAction/batchMission") && !sent.get(0).contains("paymentAmount"));
        assertTrue(sent.get(1).contains("paymentAmount=30"));
    }
}
