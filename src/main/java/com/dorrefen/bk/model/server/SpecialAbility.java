/*
 * Holds one special ability from server data and resolves its display resources lazily. toNsObject
 * writes the three extracted fields back under the same keys. loadResources fills the name,
 * description and icon ids, and each getter calls it while isLoaded is false; clearCache resets
 * the name and icon ids to -1, so the next getter call loads again.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.AbstractModelObject;

import java.math.BigDecimal;
import java.util.Map;

import galvodex.Extract;

import app.support.StringIds;

public class SpecialAbility extends AbstractModelObject {

  @Extract
  public int order;

  @Extract
  public int type;

  @Extract
  Map<String, BigDecimal> unitAmountModifierValueMap;

  /**
   * Set to -1 by clearCache, which isLoaded reads as not loaded; textResId is not checked by
   * isLoaded, but loadResources always sets it together with these two.
   */
  private int nameResId;

  private int iconResId;

  /** String id of the special ability's description. */
  private int textResId;

  @Override
  public NSObject toNsObject() {
    NSDictionary dictionary = (NSDictionary) super.toNsObject();
    dictionary.put("order", NSObject.wrap(order));
    dictionary.put("type", NSObject.wrap(type));
    dictionary.put("unitAmountModifierValueMap", NSObject.wrap(unitAmountModifierValueMap));
    return dictionary;
  }

  /** Clears the loaded name and icon resource */
  @Override
  public void clearCache() {
    super.clearCache();
    nameResId = -1;
    iconResId = -1;
  }

  @Override
  protected void loadResources() {
    ResourceManager rs = ResourceManager.getInstance();

    String specialAbilityNameString = rs.getProcessedString(identifier);
    nameResId = rs.getStringIdOrDefault(specialAbilityNameString,
        StringIds.FALLBACK_TEXT);
    // The description key is the processed name plus "_description"; both name and description
    // fall back to StringIds.FALLBACK_TEXT when no string exists.
    textResId = rs.getStringIdOrDefault(specialAbilityNameString + "_description",
        StringIds.FALLBACK_TEXT);
    iconResId = StringIds.SPECIAL_ABILITY_ICON;
  }

  /** @return resource id of the special ability's icon. */
  public int getIconResId() {
    if (!isLoaded()) {
      loadResources();
    }
    return iconResId;
  }

  /** @return string id of the special ability's description */
  public int getDescriptionResId() {
    if (!isLoaded()) {
      loadResources();
    }
    return textResId;
  }

  /** @return string id of the special ability's name */
  public int getNameResId() {
    if (!isLoaded()) {
      loadResources();
    }
    return nameResId;
  }

  @Override
  public boolean isLoaded() {
    return super.isLoaded() && nameResId != -1 && iconResId != -1;
  }

}
