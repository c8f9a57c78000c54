package com.dorrefen.bk.util;

import java.util.HashMap;

/**
 * A HashMap that returns a default value instead of null from {@link #get(Object)}.
 * @param <K> the key type
 * @param <V> the value type
 */
public class DefaultValueMap<K, V> extends HashMap<K, V> {
	/**
	 * May be null, in which case get behaves like a plain HashMap.
	 */
	private final V mDefaultValue;
	
	/**
	 * Creates a {@link HashMap} with a given default return value for the {@link #get(Object)} method.
	 * @param defaultValue the value to return if no other value is available for the key.
	 */
	public DefaultValueMap(V defaultValue) {
		this.mDefaultValue = defaultValue;
	}
	
	/**
	 * Creates a {@link HashMap} with the given initial capacity and a given default return value for the {@link #get(Object)} method.
	 * @param capacity the initial capacity of the map
	 * @param defaultValue the value to return if no other value is available for the key.
	 */
	public DefaultValueMap(int capacity, V defaultValue) {
		super(capacity);
		this.mDefaultValue = defaultValue;
	}
	
	@Override
	public V get(Object key) {
		// A key stored with a null value also yields the default. containsKey still tells absent
		// keys from present ones.
		final V value = super.get(key);
		return (value == null) ? mDefaultValue : value;
	}
}
