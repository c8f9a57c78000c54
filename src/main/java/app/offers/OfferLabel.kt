/*
 * Sealed root of the labels an offer can show.
 */
package app.offers

sealed class OfferLabel
