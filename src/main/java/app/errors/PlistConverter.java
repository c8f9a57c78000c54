package app.errors;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.PlistConvertible;

import java.util.Map;
import java.util.Set;

/** Converts arrays, sparse arrays and maps into plist objects. */
public abstract class PlistConverter {
  /** Create a new array from the `int` values in `a`
   * @param a    array of `int` */
  public static NSArray toArray(int[] a) {
    // A null input gives null, not an empty array; an empty input gives an empty array.
    if (a == null) {
      return null;
    }
    NSArray plistArray = new NSArray(a.length);
    for (int i = 0; i < a.length; i++) {
      plistArray.setValue(i, NSObject.wrap(a[i]));
    }
    return plistArray;
  }

  /** Create a new array from the input objects `a`, which should all be serializable in some
   * way.
   * @param a    array of the object types */
  public static NSArray toObjectArray(Object[] a) {
    if (a == null) {
      return null;
    }
    NSArray plistArray = new NSArray(a.length);
    for (int i = 0; i < a.length; i++) {
      plistArray.setValue(i, NSObject.wrap(a[i]));
    }
    return plistArray;
  }

  /** Create a new array from the input objects `a`.
   * @param a    array of objects which can be converted into a Plist-compatible object */
  public static NSArray toConvertibleArray(PlistConvertible[] a) {
    if (a == null) {
      return null;
    }
    NSArray plistArray = new NSArray(a.length);
    for (int i = 0; i < a.length; i++) {
      // A null element throws here, unlike toObjectArray, which wraps each value.
      plistArray.setValue(i, a[i].toPlist());
    }
    return plistArray;
  }

  /** Converts a sparse int array into a Plist dictionary, using the keys as strings.
   * @param plist    the array which to translate
   */
  public static NSDictionary toDictionary(android.util.SparseIntArray plist) {
    if (plist == null) {
      return null;
    }
    NSDictionary map = new NSDictionary();
    for (int i = 0; i < plist.size(); i++) {
      int pKey = plist.keyAt(i);
      int value = plist.valueAt(i);
      // Integer keys become decimal strings, for example key 12 with value 5 gives "12" -> 5.
      map.put(String.valueOf(pKey), NSObject.wrap(value));
    }
    return map;
  }

  /** Converts a sparse array of sparse int arrays into a Plist object. Translates both the keys
   * of the main array and the inner arrays.
   * @param sparseArray    an array which to translate
   */
  public static NSDictionary toSparseArrayDictionary(SparseArray sparseArray) {
    if (sparseArray == null) {
      return null;
    }
    NSDictionary map = new NSDictionary();
    for (int i = 0; i < sparseArray.size(); i++) {
      int pKey = sparseArray.keyAt(i);
      // Every value must be a SparseIntArray or the cast throws.
      SparseIntArray value = (SparseIntArray) sparseArray.valueAt(i);
      map.put(String.valueOf(pKey), PlistConverter.toDictionary(value));
    }
    return map;
  }

  /** Conversion of a double-level map with string keys on both levels
   * @param a    a map whose values are maps themselves */
  public static NSDictionary toMapDictionary(Map a) {
    if (a == null) {
      return null;
    }
    NSDictionary plistMap = new NSDictionary();
    // Keys on both levels must be Strings and inner values must be Maps or the casts fail; inner
    // values are stored without wrapping.
    for (Map.Entry entry : (Set<Map.Entry>) a.entrySet()) {
      NSDictionary submap = new NSDictionary();
      for (Map.Entry subEntry : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
        submap.put((String) subEntry.getKey(), subEntry.getValue());
      }
      plistMap.put((String) entry.getKey(), submap);
    }
    return plistMap;
  }
}
