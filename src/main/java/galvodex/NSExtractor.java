/*
 * Reads typed values out of property-list NSDictionary objects through the stateless singleton
 * INSTANCE. The static getXFrom helpers convert one NSObject: NSNumber is read directly and
 * NSString is parsed. For the boolean, number and string helpers any other type gives null, while
 * getDateFrom throws instead. The public getters look a key up and return the caller's default
 * when it is absent. Primitive getters also fall back to the default when conversion gives null,
 * while object getters return that null. Collection getters cast the value to NSDictionary or
 * NSArray, so any other type throws ClassCastException.
 */
package galvodex;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dorrefen.common.model.BkDeviceDate;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import galvodex.internal.INSExtractor;
import galvodex.internal.NullAbleHelper;

import extraction.ExtractionContext;

@SuppressFBWarnings(
    value = "USES_DATE",
    justification = "since INSExtractor only returns BkDeviceDate this class is allowed to use Date in order to transform it into BkDeviceDate")
public final class NSExtractor implements INSExtractor {

  /**
   * These are the key names, inside a nested dictionary, of a decimal's unscaled integer string
   * and its scale.
   */
  private static final String BIG_DECIMAL_INT_KEY = "valueInt";
  private static final String BIG_DECIMAL_SCALE_KEY = "valueScale";

  /**
   * The constructor is private, so this is the only instance.
   */
  public static final NSExtractor INSTANCE = new NSExtractor();

  private NSExtractor() {
  }

  /**
   * Outer and inner keys must be decimal integer strings, or Integer.parseInt throws
   * NumberFormatException. Each outer value must be an NSDictionary, or the cast throws. Inner
   * values that do not convert to int are stored as -1. Entries go into the caller's result, and a
   * repeated id replaces what was there.
   */
  static void fillSparseArrayWithSparseIntArrayFrom(NSDictionary nsDictionary,
      SparseArray<SparseIntArray> result) {
    for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
      int id = Integer.parseInt(entry.getKey());
      final NSDictionary object = ((NSDictionary) entry.getValue());
      final SparseIntArray sparseIntArrayFrom = new SparseIntArray(object.count());
      for (Map.Entry<String, NSObject> innerEntry : object.entrySet()) {
        sparseIntArrayFrom.put(Integer.parseInt(innerEntry.getKey()),
            NullAbleHelper.returnNonNull(getIntFrom(innerEntry.getValue()), -1));
      }
      result.put(id, sparseIntArrayFrom);
    }
  }

  /**
   * Builds unscaled × 10^-scale. For example, valueInt "12345" with valueScale 2 gives 123.45. The
   * result is null when either key is missing or unconvertible, or when the scale is -1. An
   * unscaled string that is not an integer makes BigInteger throw NumberFormatException.
   */
  private static BigDecimal getBigDecimalFrom(NSDictionary nsDictionary,
      String bigDecimalIntKey, String bigDecimalScaleKey) {
    String value = getStringFrom(nsDictionary.get(bigDecimalIntKey));
    Integer scale = getIntFrom(nsDictionary.get(bigDecimalScaleKey));

    if (value == null || scale == null || scale == -1) {
      return null;
    }
    BigInteger unscaledVal = new BigInteger(value);
    return new BigDecimal(unscaledVal, scale);
  }

  /**
   * Puts each entry of the dictionary into the array. Keys must be decimal integers, or
   * NumberFormatException is thrown. Values that cannot be parsed are stored as -1.
   */
  public static void fillSparseIntArray(NSDictionary nsDictionary, SparseIntArray result) {
    // SparseIntArray.put replaces any value already stored under the same key.
    for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
      result.put(Integer.parseInt(entry.getKey()),
          NullAbleHelper.returnNonNull(getIntFrom(entry.getValue()), -1));
    }
  }

  /**
   * Returns null rather than false for null input or unsupported types, so callers can tell absent
   * from false. Strings match "yes" or "true" ignoring case, and any other string, including "1",
   * gives false.
   */
  @SuppressFBWarnings(
      value = "NP_BOOLEAN_RETURN_NULL",
      justification = "We are aware of this problem. Though we don't care since we have the @Nullable annotation")
  static Boolean getBoolFrom(NSObject object) {
    if (object instanceof NSNumber) {
      return ((NSNumber) object).boolValue();
    } else if (object instanceof NSString) {
      // Locale.US keeps the lowercasing independent of the device's default locale.
      String innerValue = ((NSString) object).getContent().toLowerCase(Locale.US);
      return "yes".compareTo(innerValue) == 0 || "true".compareTo(innerValue) == 0;
    } else {
      return null;
    }
  }

  /**
   * Only null input yields null. A string in any other format, or a value that is neither NSDate
   * nor NSString, throws RuntimeException. A new SimpleDateFormat is built per call and reads the
   * string in the default time zone.
   */
  public static Date getDateFrom(NSObject object) {
    if (object == null) {
      return null;
    } else if (object instanceof NSDate) {
      return ((NSDate) object).getDate();
    } else if (object instanceof NSString) {
      try {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .parse(((NSString) object).getContent());
      } catch (ParseException e) {
        throw new RuntimeException(
            "Unable to cast this String as a Date, not in the right format, expected: "
                + "yyyy-MM-dd HH:mm:ss but found: " + ((NSString) object).getContent(), e);
      }
    } else {
      throw new RuntimeException(
          "Unable to parse object. Expected: NSDate or NSString but was:" + object
              .getClass());
    }
  }

  static Double getDoubleFrom(NSObject object) {
    if (object instanceof NSNumber) {
      return ((NSNumber) object).doubleValue();
    } else if (object instanceof NSString) {
      try {
        return Double.parseDouble(((NSString) object).getContent());
      } catch (NumberFormatException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Integer.parseInt accepts only plain decimal integers, so "3.0" or "" gives null. NSNumber
   * values are narrowed through intValue.
   */
  static Integer getIntFrom(NSObject object) {
    if (object instanceof NSNumber) {
      return ((NSNumber) object).intValue();
    } else if (object instanceof NSString) {
      try {
        return Integer.parseInt(((NSString) object).getContent());
      } catch (NumberFormatException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  static Long getLongFrom(NSObject object) {
    if (object instanceof NSNumber) {
      return ((NSNumber) object).longValue();
    } else if (object instanceof NSString) {
      try {
        return Long.parseLong(((NSString) object).getContent());
      } catch (NumberFormatException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Numbers are rendered from their Java value, so an integer NSNumber 5 gives "5". Dates, arrays
   * and dictionaries give null.
   */
  public static String getStringFrom(NSObject object) {
    if (object instanceof NSString) {
      return ((NSString) object).getContent();
    } else if (object instanceof NSNumber) {
      return String.valueOf(object.toJavaObject());
    } else {
      return null;
    }
  }

  @Override
  public BigDecimal getBigDecimal(NSDictionary nsDictionary, String key,
      String scaleKey, BigDecimal def) {
    // def is returned when a part is missing and also when the scale is -1.
    return NullAbleHelper.returnNonNull(getBigDecimalFrom(nsDictionary, key, scaleKey), def);
  }

  @Override
  public boolean getBoolean(NSDictionary nsDictionary, String key, boolean def) {

    NSObject keyValue = nsDictionary.get(key);
    // A present value that cannot be read as a boolean, such as a date, also falls back to def.
    return keyValue != null ? NullAbleHelper.returnNonNull(getBoolFrom(keyValue), def) : def;
  }

  @Override
  public Boolean getBooleanObject(NSDictionary nsDictionary, String key, Boolean def) {
    NSObject keyValue = nsDictionary.get(key);
    // A present but unsupported value returns null, not def.
    return keyValue != null ? getBoolFrom(keyValue) : def;
  }

  /**
   * An absent key gives the passed date. A present value goes through getDateFrom, so a badly
   * formatted string throws rather than falling back. With a non-null timeProvider the millis go
   * through fromMillisAdjusted; otherwise they are used unchanged.
   */
  @Override
  public BkDeviceDate getDeviceDate(NSDictionary nsDictionary, String key,
      BkDeviceDate date, ExtractionContext timeProvider) {
    NSObject keyValue = nsDictionary.get(key);
    if (keyValue == null) {
      return date;
    } else {
      final Date d = getDateFrom(keyValue);
      if (d == null) {
        return date;
      }
      final long millis = d.getTime();
      return timeProvider != null ? BkDeviceDate.fromMillisAdjusted(millis, timeProvider)
          : BkDeviceDate.fromMillis(millis);
    }
  }

  @Override
  public double getDouble(NSDictionary nsDictionary, String key, double def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? NullAbleHelper.returnNonNull(getDoubleFrom(keyValue), def) : def;
  }

  @Override
  public float getFloat(NSDictionary nsDictionary, String key, float def) {
    NSObject keyValue = nsDictionary.get(key);
    // returnNonNull mixes a Double with the boxed float default, so the result is taken as a
    // Number and then narrowed to float, which loses precision beyond float.
    return keyValue != null
        ? ((Number) NullAbleHelper.returnNonNull(getDoubleFrom(keyValue), def)).floatValue() : def;
  }

  @Override
  public int getInt(NSDictionary nsDictionary, String key, int def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? NullAbleHelper.returnNonNull(getIntFrom(keyValue), def) : def;
  }

  /**
   * The value must be an NSArray. A new array replaces def, and elements that do not convert to
   * int become -1. For example, [1, "x", "3"] gives {1, -1, 3}.
   */
  @Override
  public int[] getIntArray(NSDictionary nsDictionary, String key, int[] def) {
    final NSObject keyValue = nsDictionary.get(key);
    if (keyValue != null) {
      NSArray array = (NSArray) keyValue;
      final NSObject[] objectArray = array.getArray();
      def = new int[array.count()];
      for (int i = 0; i < objectArray.length; i++) {
        def[i] = NullAbleHelper.returnNonNull(getIntFrom(objectArray[i]), -1);
      }
    }
    return def;
  }

  @Override
  public Integer getIntObject(NSDictionary nsDictionary, String key, Integer def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? getIntFrom(keyValue) : def;
  }

  @Override
  public long getLong(NSDictionary nsDictionary, String key, long def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? NullAbleHelper.returnNonNull(getLongFrom(keyValue), def) : def;
  }

  /**
   * The value must be an NSDictionary. Nested entries that are not dictionaries are skipped, and
   * those missing a part map to null.
   */
  @Override
  public Map<String, BigDecimal> getMapOfStringBigDecimalFrom(NSDictionary nsDictionary, String key,
      Map<String, BigDecimal> def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? getMapOfStringBigDecimalFrom((NSDictionary) keyValue) : def;
  }

  @Override
  public Map<String, Double> getMapOfStringDoubleFrom(NSDictionary nsDictionary, String key,
      Map<String, Double> def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? getMapOfStringDoubleFrom((NSDictionary) keyValue) : def;
  }

  @Override
  public Map<String, Integer> getMapOfStringIntFrom(NSDictionary nsDictionary, String key,
      Map<String, Integer> def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? getMapOfStringIntFrom((NSDictionary) keyValue) : def;
  }

  /**
   * This takes no key or default: every value of parent must be an NSDictionary, and each one
   * becomes a string-to-Integer map in which unconvertible values are null.
   */
  @Override
  public Map<String, Map<String, Integer>> getMapOfStringMapStringInteger(NSDictionary parent) {
    final Map<String, Map<String, Integer>> result = new HashMap<>();
    for (Map.Entry<String, NSObject> entry : parent.entrySet()) {
      final NSDictionary dictionary = (NSDictionary) entry.getValue();
      result.put(entry.getKey(), NSExtractor.getMapOfStringIntFrom(dictionary));
    }
    return result;
  }

  /**
   * Entries whose value is neither a string nor a number map to null.
   */
  @NonNull
  @Override
  public Map<String, String> getMapOfStringStringFrom(NSDictionary nsDictionary, String key,
      Map<String, String> def) {
    NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? getMapOfStringStringFrom((NSDictionary) keyValue) : def;
  }

  @Override
  public SparseArray<BigDecimal> getSparseArrayOfBigDecimalFrom(NSDictionary nsDictionary,
                                                                String key,
                                                                SparseArray<BigDecimal> deflt) {
    final NSObject keyValue = nsDictionary.get(key);
    return keyValue != null ? getSparseArrayOfBigDecimalFrom((NSDictionary) keyValue) : deflt;
  }

  /**
   * Unlike getDeviceDate, this never applies context adjustment. Each key must be a decimal
   * integer and each value a date or a date string, or it throws.
   */
  @Override
  public SparseArray<BkDeviceDate> getSparseArrayWithDate(NSDictionary nsDictionary,
                                                          String key, SparseArray<BkDeviceDate> def) {
    NSObject keyValue = nsDictionary.get(key);
    if (keyValue != null) {
      NSDictionary dictionary = (NSDictionary) keyValue;
      SparseArray<BkDeviceDate> array = new SparseArray<>(dictionary.count());
      for (Map.Entry<String, NSObject> entry : dictionary.entrySet()) {
        final Date serverDate = getDateFrom(entry.getValue());
        if (serverDate == null) {
          throw new RuntimeException("Server date can't be null");
        }
        int id = Integer.parseInt(entry.getKey());
        array.put(id, BkDeviceDate.fromMillis(serverDate.getTime()));
      }
      return array;
    }
    return def;
  }

  @Override
  public SparseArray<SparseIntArray> getSparseArrayWithSparseIntArray(NSDictionary nsDictionary,
      String key, SparseArray<SparseIntArray> deflt) {
    final NSObject keyValue = nsDictionary.get(key);
    if (keyValue != null) {
      final NSDictionary object = (NSDictionary) keyValue;
      final SparseArray<SparseIntArray> array = new SparseArray<>(object.count());
      fillSparseArrayWithSparseIntArrayFrom(object, array);
      return array;
    }
    return deflt;
  }

  /**
   * Works like fillSparseIntArray but into a new array sized to the entry count. Unconvertible
   * values become -1.
   */
  @Override
  public SparseIntArray getSparseIntArray(NSDictionary nsDictionary, String key,
      SparseIntArray def) {
    final NSObject dict = nsDictionary.get(key);
    if (dict != null) {
      final NSDictionary object = (NSDictionary) dict;
      final SparseIntArray array = new SparseIntArray(object.count());
      for (Map.Entry<String, NSObject> sparseIntArrayEntry : object.entrySet()) {
        array.put(Integer.parseInt(sparseIntArrayEntry.getKey()),
            NullAbleHelper.returnNonNull(getIntFrom(sparseIntArrayEntry.getValue()), -1));
      }
      return array;
    }
    return def;
  }

  @Override
  public String getString(NSDictionary nsDictionary, String key, String def) {
    NSObject keyValue = nsDictionary.get(key);
    // Numbers are returned as text. An unsupported value type returns null, not def.
    return keyValue != null ? getStringFrom(keyValue) : def;
  }

  /**
   * The value must be an NSArray. Elements of unsupported types are stored as null.
   */
  @Override
  public String[] getStringArray(NSDictionary nsDictionary, String key, String[] def) {
    final NSObject keyValue = nsDictionary.get(key);
    if (keyValue != null) {
      NSArray array = (NSArray) keyValue;
      final NSObject[] objectArray = array.getArray();
      def = new String[array.count()];
      for (int i = 0; i < objectArray.length; i++) {
        def[i] = getStringFrom(objectArray[i]);
      }
    }
    return def;
  }

  /**
   * Only NSDictionary values are kept. Each is read through the valueInt/valueScale pair, so a
   * dictionary missing either part stores null under its key.
   */
  private static Map<String, BigDecimal> getMapOfStringBigDecimalFrom(NSDictionary nsDictionary) {

    HashMap<String, BigDecimal> map = new HashMap<>(nsDictionary.count());
    for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
      if (entry.getValue() instanceof NSDictionary) {
        map.put(entry.getKey(), getBigDecimalFrom((NSDictionary) entry.getValue(),
            BIG_DECIMAL_INT_KEY, BIG_DECIMAL_SCALE_KEY));
      }
    }
    return map;
  }

  /**
   * Values that do not convert are stored as null rather than dropped.
   */
  private static Map<String, Double> getMapOfStringDoubleFrom(@NonNull NSDictionary nsDictionary) {

    HashMap<String, Double> map = new HashMap<>(nsDictionary.count());
    for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
      map.put(entry.getKey(), getDoubleFrom(entry.getValue()));
    }
    return map;
  }

  private static Map<String, Integer> getMapOfStringIntFrom(@NonNull NSDictionary nsDictionary) {

    HashMap<String, Integer> map = new HashMap<>(nsDictionary.count());
    for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
      map.put(entry.getKey(), getIntFrom(entry.getValue()));
    }
    return map;
  }

  private static Map<String, String> getMapOfStringStringFrom(@NonNull NSDictionary nsDictionary) {

    HashMap<String, String> map = new HashMap<>(nsDictionary.count());
    for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet()) {
      map.put(entry.getKey(), getStringFrom(entry.getValue()));
    }
    return map;
  }

  private static SparseArray<BigDecimal> getSparseArrayOfBigDecimalFrom(NSDictionary dictionary) {
    SparseArray<BigDecimal> array = new SparseArray<>(dictionary.count());
    for (Map.Entry<String, NSObject> entry : dictionary.entrySet()) {
      NSObject value = entry.getValue();
      if (value instanceof NSDictionary) {
        // A key that is not a decimal integer leaves key null, so that entry is skipped without an
        // error.
        Integer key = null;
        try {
          key = Integer.parseInt(entry.getKey());
        } catch (NumberFormatException e) {
        }
        if (key != null) {
          NSDictionary serverValue = (NSDictionary) value;
          BigDecimal bigDecimal =
              NSExtractor.getBigDecimalFrom(serverValue, BIG_DECIMAL_INT_KEY, BIG_DECIMAL_SCALE_KEY);
          array.put(key, bigDecimal);
        }
      }
    }
    return array;
  }

  /**
   * Passes a null context, so the date is converted without adjustment.
   */
  @Override
  public BkDeviceDate getDeviceDate(NSDictionary nsDictionary, String key, BkDeviceDate date) {
    return getDeviceDate(nsDictionary, key, date, null);
  }
}
