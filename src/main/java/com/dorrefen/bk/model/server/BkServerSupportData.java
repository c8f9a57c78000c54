/*
 * Response model with one extractable total, built from a plist object through the GalvoDex chain
 * without passing any extraction context.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import galvodex.Extract;
import galvodex.GalvoDex;

public class BkServerSupportData extends RequestResponse {
  @Extract public double totalExpensesForPurchasedGoods = 0;

  public static BkServerSupportData fromDictionary(final NSObject dictionary) {
    // A fresh instance is filled each call, so its total starts at 0.
    return GalvoDex.extractFrom(dictionary).into(new BkServerSupportData());
  }
}
