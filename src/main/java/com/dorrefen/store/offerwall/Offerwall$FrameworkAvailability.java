/*
 * Framework stages: NOT_INITIALIZED, then INITIALIZING, then INITIALIZED after a delay.
 */
package com.dorrefen.store.offerwall;

public enum Offerwall$FrameworkAvailability {
	NOT_INITIALIZED,
	INITIALIZING,
	INITIALIZED
}
