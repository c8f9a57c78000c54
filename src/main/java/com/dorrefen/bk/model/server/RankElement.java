/*
 * One row of a ranking, filled by its model extractor, naming either a player or an alliance.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.bk.model.Named;

import galvodex.Extract;

public class RankElement implements Named {

  @Extract
  public int id = -1;
  @Extract(name = "nick")
  public String playerNick;
  @Extract(name = "name")
  public String allianceName;
  @Extract
  public String type;
  @Extract
  public int row;
  @Extract
  public int rank;
  @Extract
  public int quantifier;
  @Extract
  public int trend;
  @Extract
  public int currentPoints;

  /* not from network */
  public int rankIconRes = 0;
  public int regionIconRes = 0;

  @Override
  public String getName() {
    // Prefers the player nick and falls back to allianceName for alliance entries; with neither
    // set, the result is null.
    return playerNick == null ? allianceName : playerNick;
  }
}
