/*
 * Resolves habitat names from string data into a sorted list of habitat upgrade orders for
 * Habitat's upgrade-order provider, which findRunningUpgrade later searches.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.ContentLoader2;

class Habitat$10
  extends ContentLoader2
{
  Habitat$10(Habitat habitat) {}

  @Override
  public Object load(Database db, String[] data)
  {
    return loadUpgradeOrders(db, data);
  }
  
  @Override
  public Class<HabitatType> getEntityClass()
  {
    return HabitatType.class;
  }
  
  public OrderList<HabitatType> loadUpgradeOrders(Database db, String[] data)
  {
    OrderList<HabitatType> result;
    if ((data == null) || (db == null))
    {
      result = new OrderList(0);
    }
    else
    {
      // The array length only sets the starting capacity, because names the database cannot
      // resolve are left out.
      result = new OrderList(data.length);
      int arrayLength = data.length;
      for (int i = 0; i < arrayLength; i++)
      {
        String h = data[i];
        HabitatType orderedHabitat = db.getHabitatByName(h);
        // If two of three names resolve, the list holds two orders.
        if (orderedHabitat != null) {
          result.addOrder(orderedHabitat);
        }
      }
      // Sorting runs once, after every order has been added.
      result.sortOrders();
    }
    return result;
  }
}
