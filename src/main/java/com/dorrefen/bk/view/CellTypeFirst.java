package com.dorrefen.bk.view;

import app.support.LayoutIds;
import app.support.MenuIds;

import cell.BaseCell;

/**
 * Fixed pairing of a cell type id with its layout id.
 */
public final class CellTypeFirst extends BaseCell {

  @Override
  public int getType() {
    return MenuIds.CELL_TYPE_FIRST;
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.CELL_TYPE_FIRST;
  }
}
