/*
 * Posts actions to run later against a network handler host, optionally with an integer range.
 */
package app.network;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

public interface TaskScheduler {
  void postTask(RxNetHandlerFactory host, Action task);
  void postTaskWithRange(RxNetHandlerFactory host, int rangeStart, int rangeEnd, Action task);
}
