package plist

import android.util.SparseIntArray
import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dorrefen.bk.model.PlistConvertible

/**
 * Writes the key/value pairs as a dictionary with the keys as strings, the form the extractors
 * read back.
 */
fun SparseIntArray.toPlistDictionary(): NSDictionary {
    val dictionary = NSDictionary()
    for (i in 0 until size()) {
        dictionary.put(keyAt(i).toString(), valueAt(i))
    }
    return dictionary
}

/**
 * Writes each element with its own toPlist(), in order.
 */
fun Array<out PlistConvertible>.toPlistArray(): NSArray = NSArray(*Array(size) { this[it].toPlist() })
