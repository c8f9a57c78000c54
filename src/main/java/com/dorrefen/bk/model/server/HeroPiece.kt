/*
 * Models a hero piece with a quality, an optional conversion target and an upgrade map, written
 * back to plist under the keys its extractor reads. Its name and icon are resolved lazily from the
 * identifier through ResourceManager, with isReady tracking whether the icon id has been set.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.AbstractModelObject
import game.modifiers.LordsQuality
import galvodex.Extract
import app.support.DrawableIds

class HeroPiece : AbstractModelObject() {

	@Extract
	var upgradeMap: Map<String, Int>? = null

	@Extract
	var quality: String = ""

	@Extract
	var convertsTo: String = ""

	private var iconId: Int = -1

	override fun toPlist(): NSObject {
		val rootNSDictionary = super.toPlist() as NSDictionary
		rootNSDictionary.put("quality", NSObject.wrap(quality))
		rootNSDictionary.put("convertsTo", NSObject.wrap(convertsTo))
		val upgradeMap = this.upgradeMap
		// A null map is left out of the plist rather than written as an empty entry.
		if (upgradeMap != null) {
			rootNSDictionary.put("upgradeMap", NSObject.wrap(upgradeMap))
		}
		return rootNSDictionary
	}

	fun getIconId(): Int {
		if (!isReady()) loadResources()
		return this.iconId
	}

	override fun loadResources() {
		val resourceManager = ResourceManager.getInstance()
		// Every "Piece" in the identifier is removed, so "KnightPiece" gives "Knight".
		val igId = identifier?.replace("Piece", "")
		val resourceName = resourceManager.getProcessedString(igId ?: "")
		// The initializer reads the quality property, since the local of the same name is not yet
		// in scope.
		val quality = LordsQuality.findByName(quality)
		// When no name string exists, the quality's name is used instead, or 0 if the quality name
		// is not recognised.
		nameResId = resourceManager.getStringIdOrDefault(resourceName, quality?.nameResId
			?: 0)
		iconId = resourceManager.getDrawableIdOrDefault(resourceManager.getProcessedString(identifier ?: ""), DrawableIds.heroPiecePlaceholder)
	}

	override fun isReady(): Boolean = super.isReady()
		&& iconId != -1

	/**
	 * Any non-empty convertsTo counts as a conversion target.
	 */
	fun hasConvertsTo(): Boolean = convertsTo != ""
}
