/*
 * Declares typed reads from a property-list NSDictionary. Almost every getter takes the
 * dictionary, a string key and a default value of the result type, so callers give the value to
 * use per key. The primitive variants return int, long, double, float or boolean. The object
 * variants (Integer, Boolean, maps, arrays, BkDeviceDate) have return types that allow null.
 * Android sparse collections appear where a result is keyed by int.
 */
package galvodex.internal;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dorrefen.common.model.BkDeviceDate;

import java.math.BigDecimal;
import java.util.Map;

import extraction.ExtractionContext;

public interface INSExtractor {

    /**
     * The only reader without a key: it takes a whole dictionary and yields nested string-keyed
     * maps ending in Integer values.
     */
    public Map<String, Map<String, Integer>> getMapOfStringMapStringInteger(NSDictionary dictionary);

    public double getDouble(NSDictionary dictionary, String key, double defaultValue);

    public float getFloat(NSDictionary dictionary, String key, float defaultValue);

    /**
     * Takes two defaults, a String form and a BigDecimal, unlike the single default of every other
     * getter here.
     */
    public BigDecimal getBigDecimal(NSDictionary dictionary, String key, String
            defaultValue, BigDecimal fallbackDefaultValue);

    public String getString(NSDictionary dictionary, String key, String defaultValue);

    public int getInt(NSDictionary dictionary, String key, int defaultValue);

    public Integer getIntObject(NSDictionary dictionary, String key, Integer defaultValue);

    public long getLong(NSDictionary dictionary, String key, long defaultValue);

    public boolean getBoolean(NSDictionary dictionary, String key, boolean defaultValue);

    public Boolean getBooleanObject(NSDictionary dictionary, String key, Boolean defaultValue);

    public String[] getStringArray(NSDictionary dictionary, String key, String[] defaultValue);

    public int[] getIntArray(NSDictionary dictionary, String key, int[] defaultValue);

    /**
     * Overloaded with the next method; this form also passes an ExtractionContext, and the other
     * omits it.
     */
    public BkDeviceDate getDeviceDate(NSDictionary dictionary, String key,
                                      BkDeviceDate defaultValue,
                                      ExtractionContext context);

    public BkDeviceDate getDeviceDate(NSDictionary dictionary, String key,
                                      BkDeviceDate defaultValue);

    public Map<String, Integer> getMapOfStringIntFrom(NSDictionary dictionary, String key,
                                                      Map<String, Integer> defaultValue);

    public Map<String, Double> getMapOfStringDoubleFrom(NSDictionary dictionary, String key,
                                                        Map<String, Double> defaultValue);

    public Map<String, BigDecimal> getMapOfStringBigDecimalFrom(NSDictionary dictionary, String key,
                                                                Map<String, BigDecimal> defaultValue);

    public Map<String, String> getMapOfStringStringFrom(NSDictionary dictionary, String key,
                                                        Map<String, String> defaultValue);

    /**
     * Results keyed by int use Android's SparseIntArray and SparseArray rather than Map.
     */
    public SparseIntArray getSparseIntArray(NSDictionary dictionary, String key,
                                            SparseIntArray defaultValue);

    public SparseArray<BigDecimal> getSparseArrayOfBigDecimalFrom(NSDictionary dictionary,
                                                                  String key,
                                                                  SparseArray<BigDecimal> defaultValue);

    /**
     * Here and in the next method the default parameter is named value, but it sits in the
     * position where the other getters put their default.
     */
    public SparseArray<BkDeviceDate> getSparseArrayWithDate(NSDictionary dictionary, String key,
                                                            SparseArray<BkDeviceDate> value);

    public SparseArray<SparseIntArray>
    getSparseArrayWithSparseIntArray(NSDictionary dictionary, String key,
                                     SparseArray<SparseIntArray> value);
}
