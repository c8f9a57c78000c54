package dao;

import com.dorrefen.bk.model.server.AllianceBuildingWithResources;

import java.util.List;

/**
 * Storage contract for the alliance_buildings rows; refresh empties the table.
 */
public abstract class AllianceDao {
  public abstract void insert(final AllianceBuildingWithResources allianceBuilding);

  public abstract List<AllianceBuildingWithResources> getByIds(final String[] ids);

  public abstract void deleteAll();

  public void refresh() {
    deleteAll();
  }
}
