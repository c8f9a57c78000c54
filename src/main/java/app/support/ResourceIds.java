/*
 * Integer constants for tabs, sort orders, list row types, states, levels and a mode, plus arrays
 * of Android attribute resource ids and styleable aliases for the custom text and gauge views. The
 * int fields are assigned in the static block rather than in their declarations, so they are not
 * compile-time constants. They therefore cannot serve as switch case labels, and they are read at
 * run time instead of being inlined into callers.
 */
package app.support;

public abstract class ResourceIds {
    /**
     * Tab indexes 0 to 5, one per tab.
     */
    public static final int TAB_OVERVIEW;
    public static final int TAB_DETAILS;
    public static final int TAB_HEROES;
    public static final int TAB_VAULT;
    public static final int TAB_GIFTS;
    public static final int TAB_HISTORY;
    /**
     * Sort orders 0 to 2.
     */
    public static final int SORT_NAME;
    public static final int SORT_DATE;
    public static final int SORT_SCORE;
    public static final int VIEW_LIST;
    /**
     * Row types 0 to 6, each distinct, so rows can be told apart by type.
     */
    public static final int ROW_TYPE_HEADER;
    public static final int ROW_TYPE_ITEM;
    public static final int ROW_TYPE_FOOTER;
    public static final int ROW_TYPE_DIVIDER;
    public static final int ROW_TYPE_BUTTON;
    public static final int ROW_TYPE_LABEL;
    public static final int ROW_TYPE_IMAGE;
    /**
     * STATE_NONE and STATE_DEFAULT are both 0, so a test for one also matches the other.
     */
    public static final int STATE_NONE;
    public static final int STATE_DEFAULT;
    /**
     * Each LEVEL_n equals n.
     */
    public static final int LEVEL_1;
    public static final int LEVEL_2;
    public static final int LEVEL_3;
    public static final int LEVEL_4;
    public static final int LEVEL_5;
    public static final int LEVEL_6;
    public static final int LEVEL_7;
    public static final int LEVEL_8;
    public static final int LEVEL_9;
    public static final int LEVEL_10;
    public static final int MODE_DEFAULT;
    /**
     * Android expects an attribute array passed to obtainStyledAttributes to be sorted ascending,
     * and each array here is. A value's index in the returned TypedArray is its position in the
     * array, so an added id must keep the order, and it shifts the indexes of the ids after it.
     */
    public static final int[] HABITAT_ATTRS;
    public static final int[] HERO_ATTRS;
    public static final int[] GAUGE_ATTRS;
    public static final int[] CASTLE_ATTRS;
    public static final int[] TIMER_ATTRS;
    public static final int[] TROOP_ATTRS;
    public static final int[] BADGE_ATTRS;
    public static final int[] BUTTON_ATTRS;
    public static final int[] TOOLBAR_ATTRS;
    static {
        TAB_OVERVIEW = 0;
        TAB_DETAILS = 1;
        TAB_HEROES = 2;
        TAB_VAULT = 3;
        TAB_GIFTS = 4;
        TAB_HISTORY = 5;
        SORT_NAME = 0;
        SORT_DATE = 1;
        SORT_SCORE = 2;
        VIEW_LIST = 0;
        ROW_TYPE_HEADER = 0;
        ROW_TYPE_ITEM = 1;
        ROW_TYPE_FOOTER = 2;
        ROW_TYPE_DIVIDER = 3;
        ROW_TYPE_BUTTON = 4;
        ROW_TYPE_LABEL = 5;
        ROW_TYPE_IMAGE = 6;
        STATE_NONE = 0;
        STATE_DEFAULT = 0;
        LEVEL_1 = 1;
        LEVEL_2 = 2;
        LEVEL_3 = 3;
        LEVEL_4 = 4;
        LEVEL_5 = 5;
        LEVEL_6 = 6;
        LEVEL_7 = 7;
        LEVEL_8 = 8;
        LEVEL_9 = 9;
        LEVEL_10 = 10;
        MODE_DEFAULT = 0;
        HABITAT_ATTRS = new int[] {2130968579, 2130968580, 2130969622, 2130969623, 2130969635, 2130969763};
        HERO_ATTRS = new int[] {2130969165, 2130969179, 2130969180, 2130969798, 2130969799, 2130969800, 2130969801};
        GAUGE_ATTRS = new int[] {2130969233};
        CASTLE_ATTRS = new int[] {2130969176, 2130969594, 2130969630, 2130969631, 2130969632, 2130969633, 2130969681, 2130969682, 2130969683, 2130969698, 2130969699};
        TIMER_ATTRS = new int[] {2130969171};
        TROOP_ATTRS = new int[] {2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689};
        BADGE_ATTRS = new int[] {2130969703};
        BUTTON_ATTRS = new int[] {2130968704, 2130968835, 2130969720};
        TOOLBAR_ATTRS = new int[] {2130968974};
    }

    /** The attributes of BkCustomTextView (values/attrs.xml). */
    public static final int[] customTextView = com.dorrefen.bk.R.styleable.customTextView;
    /**
     * Each alias pairs with the customTextView array above and picks one of its attributes: fill,
     * stroke, shadow or auto-size.
     */
    public static final int customTextViewFillColor = com.dorrefen.bk.R.styleable.customTextView_fillColor;
    public static final int customTextViewStrokeColor = com.dorrefen.bk.R.styleable.customTextView_strokeColor;
    public static final int customTextViewStrokeWidth = com.dorrefen.bk.R.styleable.customTextView_strokeWidth;
    public static final int customTextViewStrokeMiter = com.dorrefen.bk.R.styleable.customTextView_strokeMiter;
    public static final int customTextViewStrokeJoin = com.dorrefen.bk.R.styleable.customTextView_strokeJoin;
    public static final int customTextViewShadowColor = com.dorrefen.bk.R.styleable.customTextView_shadowColor;
    public static final int customTextViewAutoSize = com.dorrefen.bk.R.styleable.customTextView_autoSize;
    /**
     * Typeface attribute array with the alias for its typeface entry.
     */
    public static final int[] typefaceStyle = com.dorrefen.bk.R.styleable.typefaceStyle;
    public static final int typefaceStyleTypeface = com.dorrefen.bk.R.styleable.typefaceStyle_typeface;
    /** The attributes of BkGaugeView (values/added_top.xml). */
    public static final int[] BkGaugeView = com.dorrefen.bk.R.styleable.BkGaugeView;
    /**
     * Aliases that pair with the BkGaugeView array the same way the text view aliases pair with
     * theirs.
     */
    public static final int BkGaugeView_itemHeight = com.dorrefen.bk.R.styleable.BkGaugeView_itemHeight;
    public static final int BkGaugeView_itemWidth = com.dorrefen.bk.R.styleable.BkGaugeView_itemWidth;
    public static final int BkGaugeView_pointsTextSize = com.dorrefen.bk.R.styleable.BkGaugeView_pointsTextSize;
    public static final int BkGaugeView_badgeWidth = com.dorrefen.bk.R.styleable.BkGaugeView_badgeWidth;
    public static final int BkGaugeView_badgeHeight = com.dorrefen.bk.R.styleable.BkGaugeView_badgeHeight;
    public static final int BkGaugeView_badgeTextSize = com.dorrefen.bk.R.styleable.BkGaugeView_badgeTextSize;
    public static final int BkGaugeView_rewardIconSpacing = com.dorrefen.bk.R.styleable.BkGaugeView_rewardIconSpacing;
    public static final int BkGaugeView_rewardIconSize = com.dorrefen.bk.R.styleable.BkGaugeView_rewardIconSize;
    public static final int BkGaugeView_rewardsAmountTextSize = com.dorrefen.bk.R.styleable.BkGaugeView_rewardsAmountTextSize;
    public static final int BkGaugeView_progressIcon = com.dorrefen.bk.R.styleable.BkGaugeView_progressIcon;
    /**
     * Alias for the android:orientation entry of the gauge attributes.
     */
    public static final int BkGaugeView_orientation = com.dorrefen.bk.R.styleable.BkGaugeView_android_orientation;
}
