/*
 * Shop offer with an added medal price, starting at -1.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkAllianceShopOffer : BkShopOffer() {
    @Extract
    var medalPrice: Int = -1
}
