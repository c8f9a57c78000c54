/*
 * Declares storage operations for player buildings; clearAll simply forwards to deleteAll, which
 * subclasses implement.
 */
package app.dao;

import com.dorrefen.bk.model.server.PlayerBuilding;

import io.reactivex.Maybe;

public abstract class PlayerBuildingDao {
  public abstract void insert(final PlayerBuilding playerBuilding);

  public abstract void deleteAll();

  public void clearAll() {
    deleteAll();
  }

  public abstract Maybe loadByIds(final String[] ids);
}
