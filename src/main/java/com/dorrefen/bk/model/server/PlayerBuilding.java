/*
 * Holds a player's building as parsed from the server and works out which resource it stores.
 * buildingID is rounded down to a building group, the static table maps that group to a resource
 * type, and the type selects one of the four amount fields.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import galvodex.Extract;

import app.model.collections.GameModel;

/**
 * Describes a player owned building.
 */
public class PlayerBuilding {

  private static final Map<Integer, Integer> resourceTypeByBuildingGroup = new HashMap<>();

  static {
    resourceTypeByBuildingGroup.put(1, 8);
    resourceTypeByBuildingGroup.put(200, 10);
    resourceTypeByBuildingGroup.put(300, 11);
    resourceTypeByBuildingGroup.put(500, 12);
  }

  @NonNull
  @Extract
  public String id;
  @Extract
  public int r8Amount = -1;
  @Extract
  public int r10Amount = -1;
  @Extract
  public int r11Amount = -1;
  @Extract
  public int r12Amount = -1;
  @Extract
  public int buildingID = -1;

  public PlayerBuilding() {
  }

  public int getBuildingGroup() {
    // IDs of 100 and up drop to their hundred, so 245 gives 200. Anything lower, including the
    // default -1, gives group 1.
    return buildingID >= 100 ? (buildingID / 100) * 100 : 1;
  }

  public int getAmount() {
    int resourceType = getResourceType();
    // A group missing from the table, such as 400, gives -1 here, while getAmountForResource
    // returns 0 for an unknown type.
    return resourceType != -1 ? getAmountForResource(resourceType) : -1;
  }

  public int getAmountForResource(int resourceType) {
    if (resourceType == 8) {
      return r8Amount;
    } else if (resourceType == 10) {
      return r10Amount;
    } else if (resourceType == 11) {
      return r11Amount;
    } else if (resourceType == 12) {
      return r12Amount;
    } else {
      return 0;
    }
  }

  public int getResourceType() {
    Integer resourceType = resourceTypeByBuildingGroup.get(getBuildingGroup());
    return resourceType != null ? resourceType : -1;
  }

  public boolean isBuildingOfResourceType(int resourceType) {
    // Finds the group mapped to the type. If none is found it stays -1, which getBuildingGroup
    // never returns, so the result is false.
    int matchedBuildingGroup = -1;
    Set<Integer> buildingGroups = resourceTypeByBuildingGroup.keySet();
    for (int buildingGroup : buildingGroups) {
      Integer buildingResourceType = resourceTypeByBuildingGroup.get(buildingGroup);
      if (buildingResourceType != null && buildingResourceType == resourceType) {
        matchedBuildingGroup = buildingGroup;
      }
    }
    return getBuildingGroup() == matchedBuildingGroup;
  }

  public GameResource getGameResource(GameModel gameModel) {
    // With an unmapped group, this looks up id -1.
    return (GameResource) gameModel.resources.findById(getResourceType());
  }

  /** Whether the building is the store of that resource type; see isBuildingOfResourceType. */
  public boolean hasStoreResource(int resourceType) {
    return isBuildingOfResourceType(resourceType);
  }

  /** The stored amount of that resource type; see getAmountForResource. */
  public int getStoreAmount(int resourceType) {
    return getAmountForResource(resourceType);
  }
}
