/*
 * Supplies a TaskRunner from four if_.DefaultHttpConnection handles for its executor, item source,
 * updater and queue. of() and the constructor only store the handles. get() resolves each handle,
 * casts it to the type create expects and returns a new runner. That runner does no work until
 * start() is called on it.
 */
package app.scheduling;

import if_.DefaultHttpConnection;

import java.util.concurrent.Executor;

import j2.ApiClient;

import p2.AllianceShopUpgradeInteractor;

public final class TaskRunnerProvider implements ApiClient {
  private final DefaultHttpConnection executor;
  private final DefaultHttpConnection source;
  private final DefaultHttpConnection updater;
  private final DefaultHttpConnection queue;

  public TaskRunnerProvider(DefaultHttpConnection executor,
      DefaultHttpConnection source, DefaultHttpConnection updater, DefaultHttpConnection queue) {
    this.executor = executor;
    this.source = source;
    this.updater = updater;
    this.queue = queue;
  }

  public static TaskRunnerProvider of(DefaultHttpConnection executor,
      DefaultHttpConnection source, DefaultHttpConnection updater, DefaultHttpConnection queue) {
    return new TaskRunnerProvider(executor, source, updater, queue);
  }

  public static TaskRunner create(Executor executor, AllianceShopUpgradeInteractor source,
      ItemUpdater updater, q2.DefaultHttpConnection queue) {
    return new TaskRunner(executor, source, updater, queue);
  }

  @Override
  public TaskRunner get() {
    // The queue handle must yield a q2.DefaultHttpConnection, a different type from the if_
    // handles stored here; a value of another type throws ClassCastException.
    return create((Executor) executor.get(), (AllianceShopUpgradeInteractor) source.get(),
        (ItemUpdater) updater.get(), (q2.DefaultHttpConnection) queue.get());
  }
}
