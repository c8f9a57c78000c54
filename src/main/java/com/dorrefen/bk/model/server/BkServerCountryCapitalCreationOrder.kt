/*
 * Order that adds one integer, regionInfo, defaulting to -1, to BkServerOrder.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkServerCountryCapitalCreationOrder : BkServerOrder() {

    @Extract
    var regionInfo = -1
}
