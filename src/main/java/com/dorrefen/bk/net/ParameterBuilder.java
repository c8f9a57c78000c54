/*
 * Collects request parameters as string values in a map, which it also hands to a NetworkAction as
 * its ParameterProvider. Every put returns the builder for chaining, and a repeated key overwrites
 * the earlier value.
 */
package com.dorrefen.bk.net;

import game.text.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a parameter map for use with a {@link NetworkAction}.
 */
public final class ParameterBuilder implements NetworkAction.ParameterProvider {
  /**
   * getParameters returns this map itself, so later puts still change what it holds.
   */
  private final Map parameters = new HashMap();

  private ParameterBuilder() {
  }

  public static ParameterBuilder create() {
    return new ParameterBuilder();
  }

  public ParameterBuilder putInt(String key, int value) {
    parameters.put(key, String.valueOf(value));
    return this;
  }

  public ParameterBuilder putList(String key, Iterable value) {
    // Null values are skipped rather than stored, here and in every other reference-type put
    // except putLocale.
    if (value != null) {
      parameters.put(key, StringUtils.idsToString(value));
    }
    return this;
  }

  public ParameterBuilder putString(String key, String value) {
    if (value != null) {
      parameters.put(key, value);
    }
    return this;
  }

  public ParameterBuilder putLocale(String key, Locale value) {
    // The locale must not be null; German-Austria gives "de_AT", and a locale without a country
    // gives "de_".
    parameters.put(key, value.getLanguage() + "_" + value.getCountry());
    return this;
  }

  public ParameterBuilder putBoolean(String key, boolean value) {
    parameters.put(key, String.valueOf(value));
    return this;
  }

  public ParameterBuilder putIntArray(String key, int[] value) {
    if (value != null) {
      parameters.put(key, StringUtils.intArrayToString(value));
    }
    return this;
  }

  @Override
  public Map getParameters() {
    return parameters;
  }

  public ParameterBuilder putStringArray(String key, String[] value) {
    if (value != null) {
      parameters.put(key, StringUtils.stringArrayToString(value));
    }
    return this;
  }

  public ParameterBuilder putAll(Map map) {
    if (map != null) {
      parameters.putAll(map);
    }
    return this;
  }

  public ParameterBuilder removeParameter(String key) {
    if (key != null) {
      parameters.remove(key);
    }
    return this;
  }
}
