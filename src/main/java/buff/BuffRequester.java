/*
 * Sends a buff activation for pairs of habitat id and buff ids at a gold cost, then calls
 * onSuccess.
 */
package buff;

import android.util.SparseArray;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

interface BuffRequester {
    void send(RxNetHandlerFactory requestFactory, SparseArray<int[]> habitatsAndBuffs,
              int costs, Action onSuccess);
}
