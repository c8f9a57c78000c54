/*
 * Declares storage operations for player subscriptions; clearAll forwards to the subclass's
 * deleteAll, and lookups return a Maybe.
 */
package app.dao;

import com.dorrefen.bk.model.server.PlayerSubscription;

import io.reactivex.Maybe;

public abstract class PlayerSubscriptionDao {
  public abstract void insert(final PlayerSubscription playerSubscription);

  public abstract void deleteAll();

  public void clearAll() {
    deleteAll();
  }

  public abstract Maybe loadByIds(final String[] ids);
}
