/*
 * Callback handed an RxNetHandlerFactory; SupportView extends it to receive one.
 */
package app.callback2;

import app.net.parse.RxNetHandlerFactory;

public interface ActionCallback { void onResult(RxNetHandlerFactory factory); }
