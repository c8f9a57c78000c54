/*
 * Marks runs of text with custom typeface spans. Code points found in the emoji range list get the
 * emoji typeface, those in the symbol range list get the symbol typeface, and everything else
 * keeps the view's own font. Each range list is built only when its typeface is given, and
 * typefaceFor consults emoji before symbol. parse turns the input into a Spannable, and
 * applyTypefaceSpans walks it code point by code point, merging neighbouring code points with the
 * same typeface into one span.
 */
package com.dorrefen.bk.ext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import app.log.Logger;
import com.dorrefen.bk.engine.parsing.CustomTypefaceSpan;

public class TextEmojiParser {

	/**
	 * Null when emojiTypeface is null; typefaceFor treats a null list as never matching.
	 */
	private final FontCodesList emojiCodes;
	private final FontCodesList symbolCodes;
	private final Typeface symbolTypeface;
	private final Typeface emojiTypeface;

	public TextEmojiParser(Typeface emojiTypeface, Typeface symbolTypeface) {
		this.emojiTypeface = emojiTypeface;
		this.symbolTypeface = symbolTypeface;
		// With both typefaces null, neither list exists and applyTypefaceSpans returns its input
		// without adding spans.
		if (emojiTypeface != null) {
			this.emojiCodes = new FontCodesList(99);
			initEmojiCodes();
		} else {
			emojiCodes = null;
		}
		
		if (symbolTypeface != null) {
			this.symbolCodes = new FontCodesList(26);
			initSymbolCodes();
		} else {
			symbolCodes = null;
		}
	}
	
	public Spanned parse(CharSequence text) {
		// A null input is logged with a stack trace and then treated as an empty string, so the
		// result is an empty Spanned rather than an exception.
		if (text == null) {
			Logger.error(getClass().getName(), "TextEmojiParser#pText is null", new RuntimeException("TextEmojiParser#text is null"));
			text = "";
		}
		
		final Spannable spannable;
		// A Spannable input is changed in place, so the caller's own object gains the spans; other
		// text is copied into a new SpannableString first.
		if (text instanceof Spannable) {
			spannable = (Spannable) text;
		} else {
			spannable = new SpannableString(text);
		}

		return applyTypefaceSpans(spannable);
	}
	
	public Spanned applyTypefaceSpans(Spannable text) {
		if (emojiCodes != null || symbolCodes != null) {
			int position = 0;
			Typeface currentTypeface = null;
			int startSpanPosition = 0;
			
			String s = text.toString();
			int length = s.length();
			// Example: for 'a', U+2600, U+2601, 'b' the typefaces are null, emoji, emoji, null,
			// giving one emoji span over chars 1 to 3. Runs with no typeface get no span.
			while (position < length) {
				int c = s.codePointAt(position);
				Typeface typefaceFor = typefaceFor(c);
				// Typefaces are compared by reference, so any change of typeface closes the open
				// span at the current position and starts a new run.
				if (typefaceFor != currentTypeface) {
					if (currentTypeface != null) {
						CustomTypefaceSpan span = new CustomTypefaceSpan(
								currentTypeface);
						// INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but
						// not at its end.
						text.setSpan(span, startSpanPosition, position,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					currentTypeface = typefaceFor;
					startSpanPosition = position;
				}
				// Positions are char indices, and a supplementary code point such as U+1F600 takes
				// two chars. Advancing by charCount keeps span bounds on code point boundaries.
				position += Character.charCount(c);
			}
			// The final run reaches the end of the text and has no later typeface change to close
			// it, so it is closed here after the loop.
			if (currentTypeface != null) {
				text.setSpan(new CustomTypefaceSpan(currentTypeface),
						startSpanPosition, position, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}

	private Typeface typefaceFor(int c) {
        if (emojiCodes != null) {
			// These bounds match the lowest and highest emoji ranges, so code points outside them
			// skip the list scan.
			if ((c >= 0x203C && c <= 0x3299) || (c >= 0x1F004 && c <= 0x1F6C5)) {
				// Emoji wins where the lists overlap: U+2600 lies in both the emoji range
				// 0x2600-0x2601 and the symbol range 0x25A0-0x26FF, and it gets the emoji
				// typeface.
				if (emojiCodes.containsCode(c)) {
					return emojiTypeface;
				}
			}
		}
		if (symbolCodes != null) {
			if (symbolCodes.containsCode(c)) {
				return symbolTypeface;
			}
		}
		return null;
	}

	private void initEmojiCodes() {
        // Ranges must stay in ascending start order, because containsCode stops at the first range
        // whose start is above the code; an out-of-order range would be missed.
        if (emojiCodes != null) {
            // Single code points are stored as ranges whose start and stop are equal.
            emojiCodes.addRange(0x203C, 0x203C);
            emojiCodes.addRange(0x2049, 0x2049);
            emojiCodes.addRange(0x2122, 0x2122);
            emojiCodes.addRange(0x2139, 0x2139);
            emojiCodes.addRange(0x2194, 0x2199);
            emojiCodes.addRange(0x21A9, 0x21AA);
            emojiCodes.addRange(0x231A, 0x231B);
            emojiCodes.addRange(0x23E9, 0x23EC);
            emojiCodes.addRange(0x23F0, 0x23F0);
            emojiCodes.addRange(0x23F3, 0x23F3);
            emojiCodes.addRange(0x24C2, 0x24C2);
            emojiCodes.addRange(0x25AA, 0x25AB);
            emojiCodes.addRange(0x25B6, 0x25B6);
            emojiCodes.addRange(0x25C0, 0x25C0);
            emojiCodes.addRange(0x25FB, 0x25FE);
            emojiCodes.addRange(0x2600, 0x2601);
            emojiCodes.addRange(0x260E, 0x260E);
            emojiCodes.addRange(0x2611, 0x2611);
            emojiCodes.addRange(0x2614, 0x2615);
            emojiCodes.addRange(0x261D, 0x261D);
            emojiCodes.addRange(0x263A, 0x263A);
            emojiCodes.addRange(0x2648, 0x2653);
            emojiCodes.addRange(0x2660, 0x2660);
            emojiCodes.addRange(0x2663, 0x2663);
            emojiCodes.addRange(0x2665, 0x2666);
            emojiCodes.addRange(0x2668, 0x2668);
            emojiCodes.addRange(0x267B, 0x267B);
            emojiCodes.addRange(0x267F, 0x267F);
            emojiCodes.addRange(0x2693, 0x2693);
            emojiCodes.addRange(0x26A0, 0x26A1);
            emojiCodes.addRange(0x26AA, 0x26AB);
            emojiCodes.addRange(0x26BD, 0x26BE);
            emojiCodes.addRange(0x26C4, 0x26C5);
            emojiCodes.addRange(0x26CE, 0x26CE);
            emojiCodes.addRange(0x26D4, 0x26D4);
            emojiCodes.addRange(0x26EA, 0x26EA);
            emojiCodes.addRange(0x26F2, 0x26F3);
            emojiCodes.addRange(0x26F5, 0x26F5);
            emojiCodes.addRange(0x26FA, 0x26FA);
            emojiCodes.addRange(0x26FD, 0x26FD);
            emojiCodes.addRange(0x2702, 0x2702);
            emojiCodes.addRange(0x2705, 0x2705);
            emojiCodes.addRange(0x2708, 0x270C);
            emojiCodes.addRange(0x270F, 0x270F);
            emojiCodes.addRange(0x2712, 0x2712);
            emojiCodes.addRange(0x2714, 0x2714);
            emojiCodes.addRange(0x2716, 0x2716);
            emojiCodes.addRange(0x2728, 0x2728);
            emojiCodes.addRange(0x2733, 0x2734);
            emojiCodes.addRange(0x2744, 0x2744);
            emojiCodes.addRange(0x2747, 0x2747);
            emojiCodes.addRange(0x274C, 0x274C);
            emojiCodes.addRange(0x274E, 0x274E);
            emojiCodes.addRange(0x2753, 0x2755);
            emojiCodes.addRange(0x2757, 0x2757);
            emojiCodes.addRange(0x2764, 0x2764);
            emojiCodes.addRange(0x2795, 0x2797);
            emojiCodes.addRange(0x27A1, 0x27A1);
            emojiCodes.addRange(0x27B0, 0x27B0);
            emojiCodes.addRange(0x27BF, 0x27BF);
            emojiCodes.addRange(0x2934, 0x2935);
            emojiCodes.addRange(0x2B05, 0x2B07);
            emojiCodes.addRange(0x2B1B, 0x2B1C);
            emojiCodes.addRange(0x2B50, 0x2B50);
            emojiCodes.addRange(0x2B55, 0x2B55);
            emojiCodes.addRange(0x3030, 0x3030);
            emojiCodes.addRange(0x303D, 0x303D);
            emojiCodes.addRange(0x3297, 0x3297);
            emojiCodes.addRange(0x3299, 0x3299);
            emojiCodes.addRange(0x1F004, 0x1F004);
            emojiCodes.addRange(0x1F0CF, 0x1F0CF);
            emojiCodes.addRange(0x1F170, 0x1F171);
            emojiCodes.addRange(0x1F17E, 0x1F17F);
            emojiCodes.addRange(0x1F18E, 0x1F18E);
            emojiCodes.addRange(0x1F191, 0x1F19A);
            emojiCodes.addRange(0x1F1E8, 0x1F1EC);
            emojiCodes.addRange(0x1F1EE, 0x1F1F0);
            emojiCodes.addRange(0x1F1F7, 0x1F1F7);
            emojiCodes.addRange(0x1F1FA, 0x1F1FA);
            emojiCodes.addRange(0x1F201, 0x1F202);
            emojiCodes.addRange(0x1F21A, 0x1F21A);
            emojiCodes.addRange(0x1F22F, 0x1F22F);
            emojiCodes.addRange(0x1F232, 0x1F23A);
            emojiCodes.addRange(0x1F250, 0x1F251);
            emojiCodes.addRange(0x1F300, 0x1F320);
            emojiCodes.addRange(0x1F330, 0x1F335);
            emojiCodes.addRange(0x1F337, 0x1F37C);
            emojiCodes.addRange(0x1F380, 0x1F393);
            emojiCodes.addRange(0x1F3A0, 0x1F3C4);
            emojiCodes.addRange(0x1F3C6, 0x1F3CA);
            emojiCodes.addRange(0x1F3E0, 0x1F3F0);
            emojiCodes.addRange(0x1F400, 0x1F43E);
            emojiCodes.addRange(0x1F440, 0x1F440);
            emojiCodes.addRange(0x1F442, 0x1F4F7);
            emojiCodes.addRange(0x1F4F9, 0x1F4FC);
            emojiCodes.addRange(0x1F500, 0x1F53D);
            emojiCodes.addRange(0x1F550, 0x1F567);
            emojiCodes.addRange(0x1F5FB, 0x1F640);
            emojiCodes.addRange(0x1F645, 0x1F64F);
            // This highest range must match the upper bound checked in typefaceFor; extending the
            // list past 0x1F6C5 also requires widening that check.
            emojiCodes.addRange(0x1F680, 0x1F6C5);
        }
	}
	
	private void initSymbolCodes() {
		// These ranges are also kept in ascending order for containsCode. Unlike emoji, symbol
		// lookups scan this list for every code point, with no bound check first.
		if (symbolCodes != null) {
			symbolCodes.addRange(0x0180, 0x02AF);
			symbolCodes.addRange(0x0370, 0x04FF);
			symbolCodes.addRange(0x0530, 0x06FF);
			symbolCodes.addRange(0x0750, 0x07BF);
			symbolCodes.addRange(0x10A0, 0x10FF);
			symbolCodes.addRange(0x13A0, 0x13FF);
			symbolCodes.addRange(0x1720, 0x173F);
			symbolCodes.addRange(0x1900, 0x197F);
			symbolCodes.addRange(0x1A00, 0x1A1F);
			symbolCodes.addRange(0x1E00, 0x1EFF);
			symbolCodes.addRange(0x2000, 0x206F);
			symbolCodes.addRange(0x20A0, 0x20CF);
			symbolCodes.addRange(0x2200, 0x22FF);
			symbolCodes.addRange(0x2500, 0x257F);
			symbolCodes.addRange(0x25A0, 0x26FF);
			symbolCodes.addRange(0x2C00, 0x2C5F);
			symbolCodes.addRange(0x2C80, 0x2D7F);
			symbolCodes.addRange(0xA800, 0xA82F);
			symbolCodes.addRange(0xFB50, 0xFDFF);
			// Ranges from here on lie above 0xFFFF, so matching text is a surrogate pair and its
			// span covers two chars.
			symbolCodes.addRange(0x10000, 0x100FF);
			symbolCodes.addRange(0x10330, 0x1034F);
			symbolCodes.addRange(0x103A0, 0x103DF);
			symbolCodes.addRange(0x10400, 0x104AF);
			symbolCodes.addRange(0x10800, 0x1083F);
			symbolCodes.addRange(0x10900, 0x1091F);
			symbolCodes.addRange(0x10A00, 0x10A5F);
		}
	}
}
