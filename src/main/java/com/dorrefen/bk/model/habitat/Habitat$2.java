/*
 * Maps integer habitat ids to PublicHabitat objects through the database, building the
 * fortress-expansion collection that Habitat's ContentProvider holds.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.ContentLoader;

class Habitat$2
  extends ContentLoader
{
  Habitat$2(Habitat habitat)
  {
    super();
  }

  @Override
  public Object load(Database db, int[] rawData)
  {
    return loadHabitats(db, rawData);
  }
  
  @Override
  public Class<PublicHabitat> getEntityClass()
  {
    return PublicHabitat.class;
  }
  
  public HabitatCollection loadHabitats(Database db, int[] rawData)
  {
    HabitatCollection result;
    // A missing id array or database gives an empty collection instead of null.
    if ((rawData == null) || (db == null))
    {
      result = new HabitatCollection(0);
    }
    else
    {
      result = new HabitatCollection(rawData.length);
      int length = rawData.length;
      for (int i = 0; i < length; i++)
      {
        int j = rawData[i];
        PublicHabitat h = db.getHabitat(j);
        if (h != null) {
          // Each habitat is stored under its id; ids with no habitat in the database are skipped.
          result.addHabitat(j, h);
        }
      }
    }
    return result;
  }
}
