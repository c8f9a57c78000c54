package com.dorrefen.bk.view;

import app.support.LayoutIds;
import app.support.MenuIds;

import ui.drawer.BaseCell;

/**
 * Fixed pairing of a cell type id with its layout id.
 */
public final class CellTypeFirst extends BaseCell {

  public int getType() {
    return MenuIds.CELL_TYPE_FIRST;
  }

  public int getLayoutId() {
    return LayoutIds.CELL_TYPE_FIRST;
  }
}
