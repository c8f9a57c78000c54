package app.support;

import com.dorrefen.bk.R;

/**
 * Style resource ids that the code names; each is the style of that name in R.
 */
public abstract class StyleIds {
    public static final int errorText = R.style.errorText;
    public static final int errorTextAppearance = R.style.errorTextAppearance;
    public static final int error_text_appearance = R.style.error_text_appearance;
}
