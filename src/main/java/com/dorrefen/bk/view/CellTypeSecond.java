package com.dorrefen.bk.view;

import app.support.LayoutIds;
import app.support.MenuIds;

import ui.drawer.BaseCell;

/**
 * Fixed pairing of a cell type id with its layout id.
 */
public final class CellTypeSecond extends BaseCell {

  public int getType() {
    return MenuIds.CELL_TYPE_SECOND;
  }

  public int getLayoutId() {
    return LayoutIds.CELL_TYPE_SECOND;
  }
}
