/*
 * Shop offer with an added event price, starting at -1.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkEventShopOffer : BkShopOffer() {
    @Extract
    var price: Int = -1
}
