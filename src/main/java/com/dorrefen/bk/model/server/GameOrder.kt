/*
 * Adds one extracted int field to AbstractUpgradeableModelObject.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject

import galvodex.Extract

class GameOrder : AbstractUpgradeableModelObject() {
    @Extract
    var fakeValue = 0

    /**
     * The override has an empty body and does not call the superclass initialize.
     */
    override fun initialize() {}
}
