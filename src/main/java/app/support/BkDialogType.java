package app.support;

import com.dorrefen.bk.R;

/**
 * Dialog themes: each is the style of that name in R.
 */
public abstract class BkDialogType {
    public static final int SPECIAL_PACKAGE = R.style.SPECIAL_PACKAGE;
    public static final int dailyRewardsPackage = R.style.dailyRewardsPackage;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int errorTextAppearance = R.style.errorTextAppearance;
    public static final int picker_theme = R.style.picker_theme;
    public static final int standard = R.style.standard;
}
