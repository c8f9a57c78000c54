@file:JvmName("SparseIntArrayUtilsKt")

package app.androidutil

import android.util.SparseIntArray

/**
 * Removes entries with a zero value.
 */
fun SparseIntArray.removeZeroValues() {
	// Nonzero entries are copied out first, because removing entries during the index walk would
	// shift the indices.
	val removeZeroArray = SparseIntArray(size())
	for (i in 0 until size()) {
		val value = valueAt(i)
		if (value != 0) {
			removeZeroArray.put(keyAt(i), value)
		}
	}
	// Clearing before copying back leaves only the nonzero entries.
	clear()
	copyInto(removeZeroArray)
}

/**
 * Puts every entry of [sparseIntArray] into this array.
 */
fun SparseIntArray.copyInto(sparseIntArray: SparseIntArray) {
	for (i in 0 until sparseIntArray.size()) {
		val key = sparseIntArray.keyAt(i)
		// Existing keys are overwritten by the values from the given array.
		put(key, sparseIntArray.get(key))
	}
}

/**
 * Makes this array hold exactly the entries of [sparseIntArray].
 */
fun SparseIntArray.replaceContents(sparseIntArray: SparseIntArray) {
	clear()
	copyInto(sparseIntArray)
}
