/*
 * Runs a server request through a handler factory, then calls the action.
 */
package lorsabex;

import app.callback2.Action;

import androidx.annotation.NonNull;

import app.net.parse.RxNetHandlerFactory;

interface RequestRunner {
    void execute(@NonNull RxNetHandlerFactory requestHandlerFactory, @NonNull Action action);
}
