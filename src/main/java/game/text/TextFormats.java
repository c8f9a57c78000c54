package game.text;

import android.text.TextUtils;

import app.support.StringIds;
import support.TextConstants;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

public abstract class TextFormats {

    /**
     * Compacts only from 100000 up, so 99999 stays a plain formatted number and 100000 becomes
     * thousands.
     */
    public static String formatShortNumber(long l) {
        return formatCompactNumber(l, 100000);
    }

    /**
     * This will format a big number using the following rules:
     * <p/>
     * If it is at least 1e6 it will be printed in millions with at most one decimal.
     * If it is at least 'maxDigitsBeforeCompacting' it will be printed in thousands with at most one decimal.
     * Otherwise it will be printed as a plain formatted number.
     *
     * @param value                     The number to compact
     * @param maxDigitsBeforeCompacting Values equal to or above this threshold are printed in thousands.
     * @return The compact representation
     */
    public static String formatCompactNumber(long value, int maxDigitsBeforeCompacting) {
        // Values from 1e6 up always use millions, even when maxDigitsBeforeCompacting is larger.
        // Negative values never compact.
        String compactNumber;
        ResourceManager resourceManager = ResourceManager.getInstance();
        if (value >= 1000000) {
            // Divides exactly, then cuts to one decimal toward zero, so 1,290,000 gives 1.2 rather
            // than 1.3.
            float fraction = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(1000000)).setScale(1, RoundingMode.DOWN).floatValue();
            // Whole values such as 3.0 use the whole-number string so no ".0" is shown.
            String resFractionPart = resourceManager.getStringWithArgs(hasFractionPart(fraction) ? StringIds.MILLIONS_DECIMAL : StringIds.MILLIONS_WHOLE, fraction);
            compactNumber = resourceManager.getStringWithArgs(StringIds.MILLION_UNIT_WRAPPER, resFractionPart);
        } else if (value >= maxDigitsBeforeCompacting) {
            // Same truncation as above in thousands: 123,456 gives 123.4.
            float fraction = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(1000L)).setScale(1, RoundingMode.DOWN).floatValue();
            String resFractionPart = resourceManager.getStringWithArgs(hasFractionPart(fraction) ? StringIds.MILLIONS_DECIMAL : StringIds.MILLIONS_WHOLE, fraction);
            compactNumber = resourceManager.getStringWithArgs(StringIds.THOUSAND_UNIT_WRAPPER, resFractionPart);
        } else {
            compactNumber = resourceManager.formatNumber(value);
        }
        return compactNumber;
    }

    /**
     * Treats a part after the integer that rounds to less than 0.1 as whole, which absorbs float
     * noise left by floatValue().
     */
    private static boolean hasFractionPart(float value) {
        float epsilon = 0.1f;
        float remainder = value - (int) value;
        return Math.round(remainder / epsilon) >= 1;
    }

    public static String formatRangePlain(int n1, int n2) {
        return formatRange(n1, n2, false);
    }

    /**
     * Only the short variant compacts both ends. The plain variant passes the raw ints to the
     * format string.
     */
    public static String formatRange(int n1, int n2, boolean shortgenerated) {
        int stringId = shortgenerated ? StringIds.PAIR_SHORT : StringIds.PAIR_PLAIN;
        if (shortgenerated) {
            return ResourceManager.getInstance().getStringWithArgs(stringId, TextFormats.formatShortNumber(n1), TextFormats.formatShortNumber(n2));
        }
        return ResourceManager.getInstance().getStringWithArgs(stringId, n1, n2);
    }

    public static String formatPair(int first, int second) {
        return ResourceManager.getInstance().getStringWithArgs(StringIds.PAIR, first, second);
    }

    public static String formatStringPair(String s1, String s2) {
        return ResourceManager.getInstance().getStringWithArgs(StringIds.STRING_PAIR, s1, s2);
    }

    public static String formatStringPairAlt(String s1, String s2) {
        return ResourceManager.getInstance().getStringWithArgs(StringIds.PAIR_SHORT, s1, s2);
    }

    public static String formatStringPairAlt2(String s1, String s2) {
        return ResourceManager.getInstance().getStringWithArgs(StringIds.STRING_PAIR_ALT, s1, s2);
    }

    /**
     * Separates with ", " and adds none after the last name. An empty array gives "".
     */
    public static String joinUnitNames(Player[] units) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            sb.append(units[i].getName());
            if (i != units.length - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Null or empty gives "". Otherwise the trailing separator is cut, so {1,2} with "|" gives
     * "1|2" in the set's iteration order.
     */
    public static String joinIntegers(Set<Integer> numbers, String separator) {
        StringBuilder ids = new StringBuilder();
        if (numbers != null && numbers.size() > 0) {
            for (Integer i : numbers) {
                ids.append(i.intValue()).append(separator);
            }
            ids.setLength(ids.length() - separator.length());
        }
        return ids.toString();
    }

    /**
     * Skips null and empty entries.
     */
    public static String joinNonEmpty(String[] strings) {
        StringBuilder joined = new StringBuilder();
        for (String s : strings) {
            if (!TextUtils.isEmpty(s)) {
                joined.append(s).append(',');
            }
        }
        // Drops the trailing comma. With no kept entries the builder is empty and "" is returned.
        return joined.length() > 1 ? joined.substring(0, joined.length() - 1) : "";
    }

    /**
     * Every line, including the last, is followed by a line break.
     */
    public static String joinLines(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append(TextConstants.SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * The count prefix appears only for positive values. Zero and negatives return the name alone.
     */
    public static String prefixWithCount(int value, String name) {
        return value > 0 ? ResourceManager.getInstance().formatNumber(value) + " " + name : name;
    }
}
