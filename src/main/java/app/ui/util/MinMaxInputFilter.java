package app.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import app.log.Logger;

public class MinMaxInputFilter implements InputFilter {
    private final int min;
    private final int max;
    private final int maxDigits;

    public MinMaxInputFilter(int min, int max) {
        // The digit count comes from max. A max of 500 gives floor(2.69) + 1 = 3 digits. A max of
        // 0 or less gives no usable count.
        this(min, max, (int) (Math.log10(max) + 1));
    }

    public MinMaxInputFilter(int min, int max, int maxDigits) {
        this.min = min;
        this.max = max;
        this.maxDigits = maxDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Remove the string out of destination that is to be replaced
            String newVal = dest.toString().substring(0, dstart)
                    + dest.toString().substring(dend, dest.toString().length());
            // Add the new string in
            newVal = newVal.substring(0, dstart) + source.toString()
                    + newVal.substring(dstart, newVal.length());
            // Parsing with the US format removes grouping commas, so "1,234" becomes "1234" before
            // the checks.
            String stringWithoutGroupingSeparators = String.valueOf(NumberFormat.getInstance(Locale.US).parse(newVal));
            int input = Integer.parseInt(stringWithoutGroupingSeparators);
            // Returning null accepts the edit as typed.
            // Values below the lower bound are let through so that a number can be typed digit by
            // digit.
            if (isInRange(Math.min(Math.min(min, max), 0), Math.max(min, max), input)
                    && stringWithoutGroupingSeparators.length() <= maxDigits) {
                return null;
            }
        } catch (NumberFormatException | ParseException e) {
            Logger.tag("InputFilterMinMax").log(e.getMessage());
        }
        // An empty string rejects the edit, including text that does not parse such as an empty
        // field.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order. Both min 10 with max 1 and min 1 with max 10
        // accept 1 to 10.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
