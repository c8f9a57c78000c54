/*
 * Video state, which reset returns to NEEDS_TO_CHECK before each offer.
 */
package com.dorrefen.store.offerwall;

public enum Offerwall$VideoAvailability {
	NEEDS_TO_CHECK,
	AVAILABLE,
	NOT_AVAILABLE
}
