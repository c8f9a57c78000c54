/*
 * Calls the action once for each array element, ignoring the elements themselves.
 */
package app.androidutil

import app.callback2.Action

inline fun Array<out Any?>.runRepeated(action: Action) {
	repeat(size) {
		action.call()
	}
}
