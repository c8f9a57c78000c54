/*
 * A skill modifier model that is filled by its generated extractor, looks up its display name and
 * upgrade-group icon through ResourceManager, and writes itself back with the same plist keys the
 * extractor reads. The icon drawable id is resolved lazily: getUpgradeGroupId runs
 * resolveReferences only while the cached id is still -1. resolveReferences also sets nameResId,
 * so the first getUpgradeGroupId call fills both.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.AbstractModelObject
import game.modifiers.ModifierIcons
import java.math.BigDecimal
import galvodex.Extract

class Skill : AbstractModelObject() {
  @Extract
  var subclass: String = ""
  @Extract
  var modifier: Int = -1
  @Extract
  var type: String = ""
  @Extract
  var area: String = ""
  @Extract
  var key: String = ""
  @JvmField
  @Extract
  var percentage: BigDecimal = BigDecimal.ZERO
  @Extract
  var upgradeGroup: String = ""
  @Extract
  var value: Int = -1
  @Extract
  var unitFactoryArray: IntArray = intArrayOf()

  /**
   * -1 means not yet resolved. After resolution it holds a drawable id, or 0 when upgradeGroup has
   * no icon mapping, which stops repeated lookups.
   */
  private var upgradeGroupId = -1

  // Looks up the name and upgrade group icon resources.
  override fun resolveReferences() {
    val resourceManager = ResourceManager.getInstance()
    val name = resourceManager.getProcessedString(identifier ?: "")
    // Only upgradeGroup values listed in ModifierIcons get an icon. Any other value leads to 0.
    val iconResourceName = ModifierIcons.INSTANCE.icons[upgradeGroup]
    upgradeGroupId = if (iconResourceName != null) {
      ResourceManager.getInstance().getDrawableId(iconResourceName)
    } else {
      0
    }
    nameResId = resourceManager.getStringIdOrDefault(name, 0)
  }

  fun getUpgradeGroupId(): Int {
    if (upgradeGroupId == -1) {
      resolveReferences()
    }
    return this.upgradeGroupId
  }

  override fun toString(): String {
    return "Subclass: " +
            subclass +
            ",\nmodifier: " +
            modifier +
            ",\ntype: " +
            this.type +
            ",\narea :" +
            this.area +
            ",\nkey: " +
            this.key +
            ",\npercentage: " +
            this.percentage +
            ",\nupgradeGroup: " +
            this.upgradeGroup +
            ",\nvalue:" +
            this.value
  }

  /**
   * Case-sensitive substring test, so an upgradeGroup of "SpeedInstant" counts as instant.
   */
  val isInstant: Boolean
    get() = upgradeGroup.contains("Instant")

  override fun toPlist(): NSObject {
    val nsDictionary = super.toPlist() as NSDictionary

    nsDictionary.put("subclass", NSObject.wrap(subclass))
    nsDictionary.put("modifier", NSObject.wrap(modifier))
    nsDictionary.put("type", NSObject.wrap(type))
    nsDictionary.put("area", NSObject.wrap(area))
    nsDictionary.put("key", NSObject.wrap(key))
    // The percentage is written as its unscaled digits in a string plus its scale, so no precision
    // is lost. For example, 0.25 is written as "25" with scale 2, which the extractor reads back
    // through percentageInt and percentageScale.
    nsDictionary.put("percentageInt", NSObject.wrap(percentage.unscaledValue().toString()))
    nsDictionary.put("percentageScale", NSObject.wrap(percentage.scale()))
    nsDictionary.put("value", NSObject.wrap(value))
    nsDictionary.put("upgradeGroup", NSObject.wrap(upgradeGroup))
    nsDictionary.put("unitFactoryArray", NSObject.wrap(unitFactoryArray))

    return nsDictionary
  }

  companion object
}
