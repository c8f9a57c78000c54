/*
 * Pairs a quality level with a count; only the count is public.
 */
package game.modifiers

class QualityCount(private val quality: LordsQuality, val count: Int)
