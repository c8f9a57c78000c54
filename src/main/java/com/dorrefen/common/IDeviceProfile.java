/*
 * Memory and screen tiers, plus a per-device check for memory support.
 */
package com.dorrefen.common;

public interface IDeviceProfile {

	 enum MemorySpec {
		NO_MEMORY,
		CRITICAL_LOW,
		LOW,
		NORMAL;
	 }
	 
	 enum ScreenSpec {
		WATCH,
		MOBILE,
		TABLET;
	 }
	 
	 boolean supportsMemory(MemorySpec memory);
	
}
