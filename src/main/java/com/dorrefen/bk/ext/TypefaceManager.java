/*
 * Loads one Typeface per FontType from the assets fonts folder and serves them by type. The
 * constructor reads each distinct file once and reuses the loaded typeface for further types
 * mapped to the same file. A file that fails to load is stored as null, and the logged message
 * says the system font is used instead. FontType ties each style to a numeric key, a text-size
 * dimension and a color resource.
 */
package com.dorrefen.bk.ext;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import app.support.ColorRes;
import app.support.DimenIds;
import app.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {
    /**
     * Numeric key of BODY, which is 5.
     */
    public static final int BODY_KEY = FontType.keyOf(FontType.BODY);
    private final Map typefaces;

    TypefaceManager(AssetManager assetManager, Map<FontType, String> fonts) {
        Map<FontType, Typeface> typefaces = null;
        // A null or empty font map leaves typefaces null, and getTypeface then returns null for
        // every type.
        if (fonts != null && !fonts.isEmpty()) {
            typefaces = new HashMap<>(fonts.size());
            Map<String, FontType> existing = new HashMap<>();

            for (Map.Entry<FontType, String> entry : fonts.entrySet()) {
                String filePath = "fonts/" + entry.getValue();
                FontType fontType = entry.getKey();

                // existing maps each file path to the first type that loaded it. For example,
                // TITLE and HEADER both mapped to a.ttf load the file once and share the result.
                if (!existing.containsKey(filePath)) {
                    existing.put(filePath, fontType);
                    try {
                        typefaces.put(fontType, Typeface.createFromAsset(assetManager, filePath));
                    } catch (RuntimeException ex) {
                        Logger.withTag("TypefaceManager").logTagged("TypefaceManager", "No font for: " + fontType.name() + ", using system font.");
                        typefaces.put(fontType, null);
                    }
                } else {
                    // lookup the existing font from the file path using already loaded fonts
                    Typeface existingTypeface = typefaces.get(existing.get(filePath));
                    typefaces.put(fontType, existingTypeface);
                }
            }
        }
        this.typefaces = typefaces;
    }

    Typeface getTypeface(final FontType fontType) {
        // Also returns null for a type that was not in the constructor's map.
        return typefaces == null ? null : (Typeface) typefaces.get(fontType);
    }


    /**
     * Font types with their key, text size dimension and color resources.
     */
    public enum FontType {
        HEADER(0, DimenIds.headerSize, ColorRes.primaryTextColor),
        HEADER_SMALL(1, DimenIds.headerSmallSize, ColorRes.primaryTextColor),
        TITLE(2, DimenIds.titleSize, ColorRes.titleTextColor),
        TITLE_SMALL(3, DimenIds.titleSmallSize, ColorRes.primaryTextColor),
        SUB_HEADER(4, DimenIds.subHeaderSize, ColorRes.titleTextColor),
        BODY(5, DimenIds.bodySize, ColorRes.primaryTextColor),
        DIGITS(6, DimenIds.digitsSize, ColorRes.primaryTextColor),
        BUTTONS(7, DimenIds.buttonsSize, ColorRes.primaryTextColor),
        SPECIAL_PACKAGE(8, DimenIds.specialPackageSize, ColorRes.specialPackageTextColor);

        private final int mKey;
        final int mDimension;
        final int mColor;

        FontType(int key, int dimension, int color) {
            this.mKey = key;
            this.mDimension = dimension;
            this.mColor = color;
        }

        static int keyOf(final FontType font) {
            return font.mKey;
        }

        /**
         * Linear search over the constants. An unknown key such as 42 falls back to BODY.
         */
        public static FontType fromKey(int key) {
            FontType[] fontTypes = FontType.values();
            for (FontType fontType : fontTypes) {
                if (key == fontType.mKey) {
                    return fontType;
                }
            }
            return FontType.BODY;
        }
    }
}
