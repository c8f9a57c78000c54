/*
 * Runs RxNetworkTask's default request against an answer held in memory. Each answer dictionary is
 * written as a binary property list, handed back by the task's fetch function as a stream, parsed
 * by PARSE into a RequestResponse and delivered to a TestObserver. A plain answer completes with
 * that response as its value; an answer carrying a clientCommand emits no value and ends with an
 * error that carries the command.
 */
package com.dorrefen.bk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.RequestResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.observers.TestObserver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request's answer reaches the caller, unless the server sent a clientCommand: that ends it as an error. */
@RunWith(RobolectricTestRunner.class)
public class RxNetworkTaskTest {

    /**
     * Turns the returned bytes back into a plist and then into the answer's RequestResponse.
     */
    private static final Function<InputStream, RequestResponse> PARSE =
            stream -> RequestResponse.fromObject(BinaryPropertyListParser.parse(stream));

    @Test
    public void answerPassesAndClientCommandFails() throws Exception {
        NSDictionary plain = new NSDictionary();
        plain.put("info", "ok");
        TestObserver<Object> ok = run(plain);
        ok.assertComplete();
        assertEquals("ok", ((RequestResponse) ok.values().get(0)).info);

        NSDictionary command = new NSDictionary();
        command.put("message", "login again");
        NSDictionary failing = new NSDictionary();
        failing.put("clientCommand", command);
        TestObserver<Object> failed = run(failing);
        failed.assertNoValues();
        Throwable error = failed.errors().get(0);
        // The ClientCommand is accepted either as the error itself or as its cause.
        ClientCommand clientCommand = (ClientCommand) (error instanceof ClientCommand ? error : error.getCause());
        assertNotNull(clientCommand);
        assertEquals("login again", clientCommand.serverMessage);
    }

    @SuppressWarnings("unchecked")
    private static TestObserver<Object> run(NSDictionary answer) throws Exception {
        byte[] body = BinaryPropertyListWriter.writeToArray(answer);
        NetworkAction action = NetworkAction.NetworkActionBuilder.newBuilder().domain("SessionAction/").action("update").build();
        // The host provider answers the same host for every type, and the fetch function checks
        // that it receives the very action built above before returning the written bytes.
        RxNetworkTask task = new RxNetworkTask(type -> "http://world", (sent, headers) -> {
            assertSame(action, sent);
            return new ByteArrayInputStream(body);
        });
        TestObserver<Object> observer = new TestObserver<>();
        task.buildDefaultRequest(action, Observable.never(), PARSE, null).subscribe(observer);
        return observer;
    }
}
