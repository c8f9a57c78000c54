/*
 * Declares an empty package-private class with no members.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder;

class ArrivalTimeFinderControllerClosure {
}
