/*
 * Pushes every item from a source through the updater with update flag 1. start() returns once it
 * hands scheduleProcessing to the executor. That step then hands processItems to the queue's
 * runGuarded.
 */
package app.scheduling;

import java.util.concurrent.Executor;

import p2.AllianceShopUpgradeInteractor;

import q2.DefaultHttpConnection;

public class TaskRunner {
  private final Executor executor;
  private final AllianceShopUpgradeInteractor source;
  private final ItemUpdater updater;
  private final DefaultHttpConnection queue;

  TaskRunner(Executor executor, AllianceShopUpgradeInteractor source,
      ItemUpdater updater, DefaultHttpConnection queue) {
    this.executor = executor;
    this.source = source;
    this.updater = updater;
    this.queue = queue;
  }

  private Object processItems() {
    // Unchecked cast: getItems must yield h2.MessageListPresenter elements, or the loop throws
    // ClassCastException when it reads one.
    for (h2.MessageListPresenter item : (Iterable<h2.MessageListPresenter>) source.getItems()) {
      updater.updateItem(item, 1);
    }
    return null;
  }

  private void scheduleProcessing() {
    queue.runGuarded(this::processItems);
  }

  public void start() {
    executor.execute(this::scheduleProcessing);
  }
}
