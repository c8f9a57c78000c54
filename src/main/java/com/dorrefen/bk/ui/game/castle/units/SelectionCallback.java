/*
 * Package-private callback that receives a net handler factory, a raw SparseArray of unit counts
 * and a commit action.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseArray;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

interface SelectionCallback {

  void onSelected(RxNetHandlerFactory netHandlerFactory, SparseArray unitCounts,
      Action commitAction);

}
