/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.sections3;

abstract public class RankingMarkerE {}
