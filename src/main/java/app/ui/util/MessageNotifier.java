package app.ui.util;

import android.app.Activity;

import app.callback2.ResultCallback;

import app.ui.base.ResultSink;

import java.util.Arrays;

import message.MessageHost;

/**
 * Helper class that shows a list of string messages and passes the resulting string on to a callback.
 */

public class MessageNotifier {
    private final ResultSink sink;
    private final MessageHost host;
    private final ResultCallback<String> resultCallback;
    /**
     * The callback given here is wrapped so the host is hidden before the result reaches the
     * caller.
     */
    public MessageNotifier(Activity context, final ResultCallback<String> callback) {
        this.resultCallback = new ResultCallback<String>() {
            @Override
            public void onResult(String message) {
                getDispatcher(MessageNotifier.this).hide();
                // We want to propagate this to the users.
                callback.onResult(message);
            }
        };
        this.sink = new ResultSink(context);
        // The host shows the contents of the sink, so the sink is created first.
        this.host = new MessageHost.MessageHostBuilder(context).withSink(sink).build();
    }

    /**
     * Each call replaces the items in the sink and shows the host again.
     */
    public void send(String... messages) {
        TextList textList = new TextList(Arrays.asList(messages), resultCallback);
        sink.setSections(textList);
        host.show();
    }

    /**
     * Returns the message host of the given notifier.
     */
    static MessageHost getDispatcher(MessageNotifier notifier) {
        return notifier.host;
    }

    public void dismiss() {
        host.dismiss();
    }
}
