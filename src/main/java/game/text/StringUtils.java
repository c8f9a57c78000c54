/*
 * Static text helpers that fall into a few kinds. Parsers read parenthesized comma lists,
 * pipe-separated key:value pairs and quoted key = value lines into arrays, sets and maps. Writers
 * turn Android sparse arrays, maps and pair lists into brace or parenthesis text. Number parsers
 * fall back to a default, and width fitting shortens text with an ellipsis. The (a,b,c) writers
 * delegate to CsvBuilder, and the array parsers read that shape back. fitText picks fitSpannedText
 * or fitPlainText; both measure with the given Paint and call truncateWithEllipsis when the text
 * is too wide.
 */
package game.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.errors.RequestData;
import app.support.StringIds;
import support.TextConstants;

import com.dorrefen.bk.engine.parsing.CustomTypefaceSpan;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.goldpopup.ProductPrice;

import app.log.Logger;

import android.util.Pair;

public abstract class StringUtils {

    /**
     * One-character ellipsis whose width truncateWithEllipsis measures and whose text it appends.
     */
    final static String ELLIPSIS = String.valueOf((char)0x2026);

    /**
     * Decides by letting Integer.parseInt try. A leading sign is accepted, but surrounding spaces,
     * decimals and values beyond the int range give false, e.g. "2147483648".
     */
    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e){
            return false;
        }
    }

    
    /**
     * Replaces line breaks and blank braille characters with spaces and trims the result.
     *
     * @param value the input string.
     * @return normalized string.
     */
    public static String normalizeWhitespace(String value) {
        // The replacements run before trim because trim only strips characters up to U+0020. A
        // blank braille character at either end is first turned into a space, so trim can then
        // remove it.
        return value
                .replace(TextConstants.SEPARATOR, " ")
                .replace('\u2800', ' ')
                .trim();
    }

    /**
     * Reads the "(a,b,c)" shape that stringArrayToString writes. Every parenthesis is removed,
     * including ones inside values, and StringTokenizer skips empty tokens, so "(a,,b)" gives two
     * items, not three. Null or empty input gives an empty array.
     */
    public static String[] parseStringArray(String pString) {
        String[] results;

        if (!TextUtils.isEmpty(pString)) {
            String formattedString = pString.replace("(", "").replace(")", "");
            StringTokenizer tokenizer = new StringTokenizer(formattedString, ",");
            String TmpResults[] = new String[tokenizer.countTokens()];

            int offset = 0;
            while (tokenizer.hasMoreElements()) {

                TmpResults[offset] = (String) tokenizer.nextElement();
                offset++;
            }
            results = TmpResults;
        } else {
            results = new String[0];
        }
        return results;
    }

    /**
     * Lowercasing the first character before the loop keeps a leading capital from producing a
     * leading underscore; each later capital gets an underscore before it. "MaxCount" gives
     * "max_count" and "HTTPCode" gives "h_t_t_p_code". Null or blank input returns null.
     */
    public static String toSnakeCase(String string) {
        if (isBlank(string)) {
            return null;
        }
        char[] value = string.toCharArray();
        StringBuilder out = new StringBuilder();
        value[0] = Character.toLowerCase(value[0]);
        for (char ch : value) {
            if (Character.isUpperCase(ch)) {
                out.append('_').append(Character.toLowerCase(ch));
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * Entries come out in the array's ascending key order as key=value, each followed by a
     * semicolon, e.g. {1=5;2=7;}. Null gives an empty string rather than {}.
     */
    public static String sparseIntArrayToString(SparseIntArray array) {
        if (array == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('{');
        for (int index = 0; index < array.size(); index++) {
            int key = array.keyAt(index);
            stringBuilder.append(key).append('=').append(array.get(key)).append(';');
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Entry order follows the map's own iteration, and keys and values are written with their
     * toString, as in {a=1;}.
     */
    public static String mapToString(Map map) {
        if (map == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('{');
        for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) (map.entrySet())) {
            stringBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Each value must be an int[], since valueAt is cast to it. Keys with an empty array are left
     * out, and keys are quoted, so key 4 holding {1,2} gives {"4"=(1,2);}.
     */
    public static String sparseArrayToString(SparseArray array) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('{');
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            int[] entries = (int[]) array.valueAt(i);
            if (entries.length > 0) {
                stringBuilder.append('"').append(key).append("\"=").append(intArrayToString(entries)).append(';');
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Values must be SparseIntArray instances, and an empty inner array drops its key. Key 3
     * holding 1→2 gives {3={1=2;};}.
     */
    public static String nestedSparseIntArrayToString(SparseArray array) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('{');
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            SparseIntArray entries = (SparseIntArray) array.valueAt(i);
            if (entries.size() > 0) {
                stringBuilder.append(key).append("={");
                for (int j = 0; j < entries.size(); j++) {
                    int subKey = entries.keyAt(j);
                    stringBuilder.append(subKey).append('=').append(entries.get(subKey)).append(';');
                }
                stringBuilder.append("};");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Each entry's first value becomes the key. The RequestData pair follows as unitDictionary and
     * its countsByKey as resourceDictionary, all inside braces closed by ;};.
     */
    public static String unitStateToString(List<Pair<?, RequestData>> list) {
        StringBuilder stringBuilder = new StringBuilder(50);
        stringBuilder.append('{');
        for (Pair<?, RequestData> movementDictionaryEntry : list) {
            stringBuilder.append(movementDictionaryEntry.first);
            stringBuilder.append("={\"unitDictionary\"=");
            stringBuilder.append(tupleToString(movementDictionaryEntry.second.pair));
            stringBuilder.append(";\"resourceDictionary\"=");
            stringBuilder.append(sparseIntArrayToString(movementDictionaryEntry.second.countsByKey));
            stringBuilder.append(";};");
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * A pair of a and b gives {a=b;}.
     */
    static String tupleToString(Pair<?, ?> pair) {
        return "{" + pair.first + "=" + pair.second + ";}";
    }

    /**
     * Null gives an empty string and an empty list gives (). The comma is written only between
     * pairs, so [(1,2),(3,4)] gives ((1,2),(3,4)).
     */
    public static String pairListToString(List<Pair<Object, Object>> pList) {
        if (pList == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('(');
            int pListSize = pList.size();
            for (int i = 0; i < pListSize; ++i) {
                builder.append('(');
                builder.append(pList.get(i).first);
                builder.append(',');
                builder.append(pList.get(i).second);
                builder.append(')');
                if (i < pListSize - 1) {
                    builder.append(',');
                }
            }
            builder.append(')');
            return builder.toString();
        }
    }

    /**
     * @param text          original styled text
     * @param textPaint     used paint
     * @param width         available width in pixels
     * @param spanEndIndex  end index of the measured part of the text
     * @param measuredWidth width of the text chunk being measured
     * @return text shortened until it fits together with an ellipsis, and its width measured in pixels
     */
    private static Pair<CharSequence, Float> truncateWithEllipsis(CharSequence text, Paint textPaint, float width, int spanEndIndex, float measuredWidth) {
        // The walk below drops characters from the end one by one, subtracting each one's width
        // under the paint's current typeface, until the remaining width plus the ellipsis fits.
        // With width 100, measured 110 and an ellipsis of 8, characters are dropped until at most
        // 92 remain.
        float ellipsisWidth = textPaint.measureText(ELLIPSIS);
        int i = spanEndIndex - 1;
        // Stopping at i > 0 keeps at least the first character, even when it alone with the
        // ellipsis is wider than the limit.
        while (i > 0 && measuredWidth + ellipsisWidth > width) {
            char measuredChar = text.charAt(i);
            measuredWidth -= textPaint.measureText(String.valueOf(measuredChar));
            i--;
        }

        // After the loop, i indexes the last kept character, hence i + 1 as the end.
        CharSequence result = TextUtils.concat(text.subSequence(0, i + 1), ELLIPSIS);
        // The reported width includes the appended ellipsis.
        measuredWidth += ellipsisWidth;
        return new Pair<>(result, measuredWidth);
    }

    /**
     * Returns pDefault for null, for text that is not a plain int, and for values outside the int
     * range.
     */
    public static int parseIntOr(CharSequence pString, int pDefault) {
        if (pString != null) {
            try {
                return Integer.parseInt(String.valueOf(pString));
            } catch (NumberFormatException pE) {
                return pDefault;
            }
        }
        return pDefault;
    }

    // Drops all non-digit characters before parsing.
    public static int parseIntFromDigits(String pString, int pDefault) {
        if (pString != null) {
            // The replaceAll also removes a minus sign, so "-7" parses as 7 and "Lvl 3-5" as 35.
            // Text with no digits becomes empty and falls back to pDefault.
            return parseIntOr((CharSequence) pString.replaceAll("\\D+", ""), pDefault);
        }
        return pDefault;
    }

    /**
     * The pattern is compiled anew on every call.
     */
    private static String findRegexGroup(String pRegex, String pText, boolean pCaseInsensitive) {
        if (TextUtils.isEmpty(pText)) {
            return "";
        }
        Pattern pattern;
        if (pCaseInsensitive) {
            pattern = Pattern.compile(pRegex, Pattern.CASE_INSENSITIVE);
        } else {
            pattern = Pattern.compile(pRegex);
        }

        Matcher matcher = pattern.matcher(pText);
        // Only the first match counts. If the pattern has a capturing group, group 1 is returned;
        // Matcher gives null for it when that group took no part in the match. Without groups, the
        // whole match is returned.
        if (matcher.find()) {
            if (matcher.groupCount() > 0) {
                return matcher.group(1);
            } else {
                return matcher.group();
            }
        }
        return "";
    }

    public static String findRegexGroupDefault(String pRegex, String pText) {
        return findRegexGroup(pRegex, pText, false);
    }

    public static float[] parseFloatArray(String pString) {
        float[] results;

        // Parses like parseStringArray. A token that Float.parseFloat rejects is logged and its
        // slot stays 0, so "(1,x,3)" gives {1,0,3} and the length is kept. Float.parseFloat
        // ignores surrounding spaces.
        if (pString != null && !"".equals(pString)) {
            String formattedString = pString.replace("(", "").replace(")", "");
            StringTokenizer tokenizer = new StringTokenizer(formattedString, ",");
            float TmpResults[] = new float[tokenizer.countTokens()];

            int offset = 0;
            while (tokenizer.hasMoreElements()) {
                String valName = (String) tokenizer.nextElement();
                try {
                    TmpResults[offset] = Float.parseFloat(valName);
                } catch (NumberFormatException ex) {
                    Logger.tag("StringUtils").log(ex, ex.getMessage());
                }
                offset++;
            }
            results = TmpResults;
        } else {
            results = new float[0];
        }
        return results;
    }

    public static int[] parseIntArray(String pString) {
        int[] results;

        // Parses like parseFloatArray, except that Integer.parseInt rejects spaces, so "(1, 2)"
        // gives {1,0} and logs the failure.
        if (pString != null && !"".equals(pString)) {
            String formattedString = pString.replace("(", "").replace(")", "");
            StringTokenizer tokenizer = new StringTokenizer(formattedString, ",");
            int TmpResults[] = new int[tokenizer.countTokens()];

            int offset = 0;
            while (tokenizer.hasMoreElements()) {
                String valName = (String) tokenizer.nextElement();
                try {
                    TmpResults[offset] = Integer.parseInt(valName);
                } catch (NumberFormatException ex) {
                    Logger.tag("StringUtils").log(ex, ex.getMessage());
                }
                offset++;
            }
            results = TmpResults;
        } else {
            results = new int[0];
        }
        return results;
    }

    public static Set<Integer> parseIntSet(String pString) {
        Set<Integer> results = new HashSet<>();
        // Unlike the array parsers, a bad token is logged and skipped rather than stored as 0, and
        // repeated numbers collapse into one entry.
        if (pString != null && !"".equals(pString)) {
            String formattedString = pString.replace("(", "").replace(")", "");
            StringTokenizer tokenizer = new StringTokenizer(formattedString, ",");
            while (tokenizer.hasMoreElements()) {
                String valName = (String) tokenizer.nextElement();
                try {
                    results.add(Integer.parseInt(valName));
                } catch (NumberFormatException ex) {
                    Logger.tag("StringUtils").log(ex, ex.getMessage());
                }
            }
        }
        return results;
    }

    public static SparseIntArray parseSparseIntArray(String mapString) {
        // Reads key:value pairs separated by pipes, the shape sparseIntArrayToPipeString writes:
        // "1:5|2:7" gives 1→5 and 2→7. Pairs without exactly one colon are skipped, bad numbers
        // are logged and skipped, and a repeated key keeps its last value. Null gives an empty
        // array.
        if (mapString != null) {
            String[] pairs = mapString.split("\\|");
            // pairs.length serves only as a capacity hint.
            SparseIntArray intArray = new SparseIntArray(pairs.length);
            for (String pair : pairs) {
                String[] values = pair.split(":");
                if (values.length == 2) {
                    try {
                        int intKey = Integer.parseInt(values[0]);
                        int intValue = Integer.parseInt(values[1]);
                        intArray.put(intKey, intValue);
                    } catch (NumberFormatException ex) {
                        Logger.tag("StringUtils").log(ex, ex.getMessage());
                    }
                }
            }
            return intArray;
        } else {
            return new SparseIntArray(0);
        }
    }

    /**
     * The pipe goes only between pairs, so 1→5 and 2→7 give "1:5|2:7". Null or empty input gives
     * an empty string.
     */
    public static String sparseIntArrayToPipeString(SparseIntArray mapString) {
        StringBuilder builder = new StringBuilder();
        if (mapString != null) {
            for (int i = 0; i < mapString.size(); i++) {
                int key = mapString.keyAt(i);
                int value = mapString.get(key);
                builder.append(key).append(':').append(value);
                if (i + 1 < mapString.size()) {
                    builder.append('|');
                }
            }
        }
        return builder.toString();
    }

    public static Set<String> splitToSet(String pString, String pSeparator) {
        Set<String> results = new HashSet<String>();
        if (pString != null) {
            // StringTokenizer treats each character of pSeparator as its own delimiter, not the
            // whole string. Tokens are trimmed, so a token of only spaces becomes an empty string,
            // and duplicates collapse.
            StringTokenizer tokenizer = new StringTokenizer(pString, pSeparator);
            while (tokenizer.hasMoreElements()) {
                results.add(tokenizer.nextToken().trim());
            }
        }

        return results;
    }

    public static String[] setToStringArray(Set<Integer> string) {
        String strings[] = new String[string.size()];
        int i = 0;

        // Slot order follows the set's iteration order.
        for (Iterator<Integer> iter = string.iterator(); iter.hasNext(); i++) {
            strings[i] = String.valueOf(iter.next().intValue());
        }

        return strings;
    }

    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        int length = text.length();
        if (length == 0) {
            return true;
        }
        // Character.isWhitespace does not count a no-break space, so text made only of no-break
        // spaces is not blank.
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String joinParagraphs(List<String> lines) {
        // Returns null for an empty list, and no separator follows the last entry.
        if (ArrayUtils.isEmpty(lines)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = lines.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                // an empty line between entries
                sb.append(TextConstants.SEPARATOR);
                sb.append(TextConstants.SEPARATOR);
            }
        }
        return sb.toString();
    }

    /**
     * measures the styled text chunk by chunk with the typeface of each span and generates a fitted string
     *
     * @param text          original text
     * @param elipsis       text whose width is the least width reported
     * @param textPaint     used paint
     * @param spans         typeface spans of the text
     * @param maxWidthPixel available width in pixels
     * @return tuple containing "fitted" text and its width measured in pixels
     */
    private static Pair<CharSequence, Float> fitSpannedText(Spanned text, CharSequence elipsis, Paint textPaint, CustomTypefaceSpan[] spans, float maxWidthPixel) {
        Pair<CharSequence, Float> truncatedText = null;
        float measuredWidth = 0;
        // Saved so that every unspanned chunk is measured with it and the paint can be restored
        // before returning.
        Typeface defaultTypeface = textPaint.getTypeface();

        int currentSpanIndex = 0;

        int position = 0;
        // Each pass measures at most one unspanned chunk, up to the next span's start, and then
        // that span's chunk. Once every span is used, the next start is the text end, so the rest
        // is measured with the default typeface.
        while (position < text.length()) {
            int spanStartIndex;
            int spanEndIndex;

            if (currentSpanIndex < spans.length) {
                spanStartIndex = text.getSpanStart(spans[currentSpanIndex]);
            } else {
                spanStartIndex = text.length();
            }

            if (spanStartIndex > position) {
                textPaint.setTypeface(defaultTypeface);
                String defaultTextChunk = text.subSequence(position, spanStartIndex).toString();
                measuredWidth += textPaint.measureText(defaultTextChunk);

                if (measuredWidth > maxWidthPixel) {
                    // measuredWidth is the total up to spanStartIndex, which is where truncation
                    // starts walking back.
                    truncatedText = truncateWithEllipsis(
                            text,
                            textPaint, maxWidthPixel,
                            spanStartIndex,
                            measuredWidth
                    );
                    break;
                }
                position = spanStartIndex;
            }

            if (currentSpanIndex < spans.length) {
                spanEndIndex = text.getSpanEnd(spans[currentSpanIndex]);
            } else {
                spanEndIndex = 0;
            }

            // With no span left, the text end was just measured and position equals the length, so
            // continue ends the loop.
            if (spanEndIndex == 0) {
                continue;
            }

            currentSpanIndex++;

            // The index has already advanced, hence currentSpanIndex - 1.
            Typeface spanTypeface = spans[currentSpanIndex - 1].getTypeface();
            textPaint.setTypeface(spanTypeface);
            String spannedTextChunk = text.subSequence(position, spanEndIndex).toString();
            measuredWidth += textPaint.measureText(spannedTextChunk);

            if (measuredWidth > maxWidthPixel) {
                truncatedText = truncateWithEllipsis(
                        text,
                        textPaint,
                        maxWidthPixel,
                        spanEndIndex,
                        measuredWidth
                );
                break;
            }
            position = spanEndIndex;
        }

        // Restores the caller's typeface, since span chunks changed it on the shared paint.
        textPaint.setTypeface(defaultTypeface);

        float elipsisWidth = textPaint.measureText(elipsis.toString());

        // After truncation, measuredWidth still holds the overflowing total, so the reported width
        // becomes maxWidthPixel. Otherwise the measured width is raised to at least the elipsis
        // width and capped at maxWidthPixel.
        return new Pair<>(
                truncatedText != null ? truncatedText.first : text,
                Math.min(Math.max(measuredWidth, elipsisWidth), maxWidthPixel)
        );
    }

    /**
     * measures the text and generates a fitted string
     *
     * @param text          original text
     * @param elipsis       text whose width is the least width reported
     * @param textPaint     used paint
     * @param maxWidthPixel available width in pixels
     * @return tuple containing "fitted" text and its width measured in pixels
     */
    private static Pair<CharSequence, Float> fitPlainText(CharSequence text, CharSequence elipsis, Paint textPaint, float maxWidthPixel) {
        float measuredWidth = textPaint.measureText(text.toString());

        // A truncated result reports the width from truncateWithEllipsis. Only the fitting case is
        // raised to the elipsis width, and it is not capped.
        if (measuredWidth > maxWidthPixel) {
            return truncateWithEllipsis(
                    text,
                    textPaint,
                    maxWidthPixel,
                    text.length(),
                    measuredWidth
            );
        } else {
            float elipsisWidth = textPaint.measureText(elipsis.toString());
            return new Pair<>(
                    text,
                    Math.max(measuredWidth, elipsisWidth)
            );
        }
    }

    /**
     * Truncates text if it's too long for given textPaint and width it can occupy
     *
     * @param text          original text
     * @param elipsis       text whose width is the least width reported
     * @param textPaint     used paint
     * @param maxWidthPixel available width in pixels
     * @return label layout containing newly formated text in first and its measured width in second
     */
    public static Pair<CharSequence, Float> fitText(CharSequence text, CharSequence elipsis, Paint textPaint, float maxWidthPixel) {
        Pair<CharSequence, Float> processed;

        // Only CustomTypefaceSpan spans change the measuring typeface. Spanned text without them,
        // and any other text, is measured as one plain chunk.
        if (text instanceof Spanned) {
            Spanned spannedText = (Spanned) text;
            CustomTypefaceSpan[] spans = spannedText.getSpans(0, text.length(), CustomTypefaceSpan.class);

            if (spans != null && spans.length > 0) {
                processed = fitSpannedText(
                        spannedText,
                        elipsis,
                        textPaint,
                        spans,
                        maxWidthPixel
                );
            } else {
                processed = fitPlainText(text, elipsis, textPaint, maxWidthPixel);
            }
        } else {
            processed = fitPlainText(text, elipsis, textPaint, maxWidthPixel);
        }
        return processed;
    }

    /**
     * This method and the next four serialize through CsvBuilder into (a,b,c), and null or empty
     * input gives ().
     */
    public static String floatArrayToString(float[] numbers) {
        return new CsvBuilder().appendFloats(numbers).build();
    }

    public static String stringArrayToString(String[] text) {
        return new CsvBuilder().appendStrings(text).build();
    }
    
    public static String intArrayToString(int[] numbers) {
        return new CsvBuilder().appendInts(numbers).build();
    }

    public static String collectionToString(Collection numbers) {
        return new CsvBuilder().appendAll(numbers).build();
    }

    public static String idsToString(Iterable<? extends AbstractModelObject> modelObjects) {
        // Writes each object's getId, not the object itself.
        return new CsvBuilder().appendIds(modelObjects).build();
    }

    public static String formatCurrency(Context context, ProductPrice productPrice) {
        // NumberFormat.getInstance formats the amount in the default locale. The currency symbol
        // and the formatted amount then fill the CURRENCY_FORMAT resource in that order, and a
        // null price gives an empty string.
        NumberFormat format = NumberFormat.getInstance();
        return productPrice != null ? String.format(context.getString(StringIds.CURRENCY_FORMAT), productPrice.getCurrency().getSymbol(), format.format(productPrice.getAmount())) : "";
    }

    /**
     * Joins two values into one string, for example to identify a list item by what it shows:
     * (3, true) gives "3_true".
     */
    public static String getJoinedString(Object first, Object second) {
        return String.valueOf(first) + '_' + String.valueOf(second);
    }

    public static String formatPath2(Object arg1, Object arg2) {
        // ("a", 3) gives a/3, and formatPath3 adds a third segment the same way.
        return String.format(Locale.getDefault(), "%1$s/%2$s", arg1, arg2);
    }

    public static String formatPath3(Object arg1, Object arg2, Object arg3) {
        return String.format(Locale.getDefault(), "%1$s/%2$s/%3$s", arg1, arg2, arg3);
    }

    /**
     * Parses key value map and stores their content in a Map
     *
     * @param input key value map in [\"Key\" = \"Value\"] format
     * @return Map
     */
    public static Map<String, String> parseKeyValueMap(String input) {
        // The replaceAll turns the final quote-semicolon at the very end into a bare quote, so the
        // last line matches the others after splitting on quote-semicolon-newline. "a" = "1";
        // newline "b" = "2"; gives the lines "a" = "1 and "b" = "2". Each is split on " = " and
        // stripped of quotes, giving a→1 and b→2.
        String[] lines = input.replaceAll("\";\\z", "\"").split("\";\n");
        Map<String, String> properties = new HashMap<>(lines.length);
        for (String line : lines) {
            String[] entry = line.split("\" = \"");
            // Lines without the separator are skipped, and anything after a second separator is
            // dropped. Every quote inside a key or value is removed, and a repeated key keeps its
            // last value.
            if (entry.length > 1) {
                String key = entry[0].replace("\"", "");
                String value = entry[1].replace("\"", "");
                properties.put(key, value);
            }
        }
        return properties;
    }

    /**
     * Follows the same fallback rules as parseIntOr, over the long range.
     */
    public static long parseLongOr(String pString, long pDefault) {
        if (pString != null) {
            try {
                return Long.parseLong(pString);
            } catch (NumberFormatException pE) {
                return pDefault;
            }
        }
        return pDefault;
    }

}
