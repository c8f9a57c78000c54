/*
 * Supplies a MessageListPresenter built from nine dependencies held as if_.DefaultHttpConnection
 * handles. The constructor and of() only store the handles, and nothing is read from them until
 * get() runs. get() calls get() on every handle, casts each result to the matching create
 * parameter type and passes them in the same order. Each get() call therefore builds a new
 * presenter.
 */
package app.scheduling;

import android.content.Context;

import i2.AllianceShopUpgradeInteractor;

import if_.DefaultHttpConnection;

import java.util.concurrent.Executor;

import j2.ApiClient;

import p2.SpeedUpRequester;

public final class SchedulerProvider implements ApiClient {

  /**
   * Field names match create's parameters by position; every field is a handle, not the value
   * itself, so its declared type says nothing about what its get() returns.
   */
  private final DefaultHttpConnection context;
  private final DefaultHttpConnection dataSource;
  private final DefaultHttpConnection settingsSource;
  private final DefaultHttpConnection updater;
  private final DefaultHttpConnection executor;
  private final DefaultHttpConnection cache;
  private final DefaultHttpConnection storage;
  private final DefaultHttpConnection backup;
  private final DefaultHttpConnection config;

  public SchedulerProvider(DefaultHttpConnection context, DefaultHttpConnection dataSource,
      DefaultHttpConnection settingsSource, DefaultHttpConnection updater,
      DefaultHttpConnection executor, DefaultHttpConnection cache,
      DefaultHttpConnection storage, DefaultHttpConnection backup,
      DefaultHttpConnection config) {
    this.context = context;
    this.dataSource = dataSource;
    this.settingsSource = settingsSource;
    this.updater = updater;
    this.executor = executor;
    this.cache = cache;
    this.storage = storage;
    this.backup = backup;
    this.config = config;
  }

  public static SchedulerProvider of(DefaultHttpConnection context,
      DefaultHttpConnection dataSource, DefaultHttpConnection settingsSource,
      DefaultHttpConnection updater, DefaultHttpConnection executor,
      DefaultHttpConnection cache, DefaultHttpConnection storage,
      DefaultHttpConnection backup, DefaultHttpConnection config) {
    return new SchedulerProvider(context, dataSource, settingsSource, updater, executor, cache, storage, backup, config);
  }

  /**
   * Several parameter types share simple names with the imports but come from other packages (p2,
   * q2, r2), so keep the qualified names when editing this signature.
   */
  public static MessageListPresenter create(Context context,
      AllianceShopUpgradeInteractor dataSource, p2.AllianceShopUpgradeInteractor settingsSource,
      ItemUpdater updater, Executor executor, q2.DefaultHttpConnection cache,
      r2.DefaultHttpConnection storage, r2.DefaultHttpConnection backup,
      SpeedUpRequester config) {
    return new MessageListPresenter(context, dataSource, settingsSource, updater, executor, cache, storage, backup, config);
  }

  @Override
  public MessageListPresenter get() {
    // A handle whose value is not of the cast type throws ClassCastException here, while a null
    // value passes the cast unchanged; argument order must follow create's parameters.
    return create((Context) context.get(), (AllianceShopUpgradeInteractor) dataSource.get(),
        (p2.AllianceShopUpgradeInteractor) settingsSource.get(), (ItemUpdater) updater.get(),
        (Executor) executor.get(), (q2.DefaultHttpConnection) cache.get(),
        (r2.DefaultHttpConnection) storage.get(), (r2.DefaultHttpConnection) backup.get(),
        (SpeedUpRequester) config.get());
  }
}
