/*
 * Turns the string data given to a ContentProvider2 into a sorted set of building upgrades, which
 * Habitat keeps in its building-upgrade provider.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.ContentLoader2;

class Habitat$1
  extends ContentLoader2
{
  Habitat$1(Habitat habitat)
  {
    super();
  }

  @Override
  public Object load(Database db, String[] data)
  {
    return loadBuildingUpgrades(db, data);
  }
  
  @Override
  public Class<BuildingUpgrade> getEntityClass()
  {
    return BuildingUpgrade.class;
  }
  
  public BuildingUpgrades loadBuildingUpgrades(Database db, String[] data)
  {
    BuildingUpgrades result;
    // Missing data or database yields an empty set rather than null, so getBuildingUpgrades
    // callers can iterate without a check.
    if ((data == null) || (db == null))
    {
      result = new BuildingUpgrades(0);
    }
    else
    {
      result = db.getBuildingUpgrades(data);
      result.sortOrders();
    }
    return result;
  }
}
