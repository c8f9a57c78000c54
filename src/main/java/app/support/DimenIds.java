/*
 * Names the dimension resource ids of R.dimen that the code uses, so callers read them from this
 * class instead of from R. The values are ids, not sizes. A caller resolves one through a
 * Context's Resources (getDimension or getDimensionPixelSize) to get the size for the screen's
 * density. The class holds no state, and nothing depends on call order.
 */
package app.support;

import com.dorrefen.bk.R;

/**
 * Dimension resource ids that the code names; each is the dimen of that name in R.
 * They are compile-time constants, so a switch can use them.
 */
public abstract class DimenIds {
    /**
     * Each field copies the id unchanged. Changing a size means editing the dimen resource, not
     * this class.
     */
    public static final int DEFAULT_ELEMENT_SIZE = R.dimen.DEFAULT_ELEMENT_SIZE;
    public static final int FRAME_MARGIN = R.dimen.FRAME_MARGIN;
    public static final int FRAME_STROKE = R.dimen.FRAME_STROKE;
    /**
     * The three highlight paddings are separate resources, and each one is resolved on its own.
     */
    public static final int HIGHLIGHT_PADDING = R.dimen.HIGHLIGHT_PADDING;
    public static final int HIGHLIGHT_PADDING_LARGE = R.dimen.HIGHLIGHT_PADDING_LARGE;
    public static final int HIGHLIGHT_PADDING_SMALL = R.dimen.HIGHLIGHT_PADDING_SMALL;
    public static final int TIMER_CORNER_RADIUS = R.dimen.TIMER_CORNER_RADIUS;
    public static final int VALUES_PADDING = R.dimen.VALUES_PADDING;
    public static final int VALUE_CELL_WIDTH = R.dimen.VALUE_CELL_WIDTH;
    /**
     * getDimension reads a dimen as a float, while getDimensionPixelSize rounds it to whole
     * pixels. A fractional value such as a scale keeps its fraction only through getDimension.
     */
    public static final int arrowScale = R.dimen.arrowScale;
    public static final int bodySize = R.dimen.bodySize;
    public static final int buttonPadding = R.dimen.buttonPadding;
    public static final int buttonsSize = R.dimen.buttonsSize;
    public static final int cellInnerSpacing = R.dimen.cellInnerSpacing;
    /**
     * cellPaddingVertical and cellVerticalPadding are two distinct resources, so changing one
     * leaves the other as it is.
     */
    public static final int cellPaddingHorizontal = R.dimen.cellPaddingHorizontal;
    public static final int cellPaddingVertical = R.dimen.cellPaddingVertical;
    public static final int cellSpacing = R.dimen.cellSpacing;
    public static final int cellVerticalPadding = R.dimen.cellVerticalPadding;
    public static final int cell_padding_bottom = R.dimen.cell_padding_bottom;
    public static final int cell_padding_side = R.dimen.cell_padding_side;
    public static final int digitsSize = R.dimen.digitsSize;
    public static final int gaugeProgressIconHeight = R.dimen.gaugeProgressIconHeight;
    public static final int gaugeProgressIconWidth = R.dimen.gaugeProgressIconWidth;
    public static final int headerSize = R.dimen.headerSize;
    public static final int headerSmallSize = R.dimen.headerSmallSize;
    /**
     * heroIconSize and hero_icon_size are two distinct resources and can hold different sizes.
     */
    public static final int heroIconSize = R.dimen.heroIconSize;
    public static final int hero_icon_size = R.dimen.hero_icon_size;
    public static final int image_left_margin = R.dimen.image_left_margin;
    public static final int image_size = R.dimen.image_size;
    public static final int legendCornerRadius = R.dimen.legendCornerRadius;
    public static final int legendIconSize = R.dimen.legendIconSize;
    public static final int legendMarginTop = R.dimen.legendMarginTop;
    public static final int legendPadding = R.dimen.legendPadding;
    public static final int offscreenIndicatorScale = R.dimen.offscreenIndicatorScale;
    public static final int rankTrendIconSize = R.dimen.rankTrendIconSize;
    public static final int resourceIconSize = R.dimen.resourceIconSize;
    public static final int specialPackageSize = R.dimen.specialPackageSize;
    public static final int step_padding = R.dimen.step_padding;
    public static final int subHeaderSize = R.dimen.subHeaderSize;
    public static final int titleSize = R.dimen.titleSize;
    public static final int titleSmallSize = R.dimen.titleSmallSize;
    public static final int title_padding_bottom = R.dimen.title_padding_bottom;
    public static final int title_padding_right = R.dimen.title_padding_right;
    public static final int title_small_text_size = R.dimen.title_small_text_size;
    /**
     * Both toolbar values are resolved like the others, with no fallback here if the resource is
     * missing.
     */
    public static final int toolbar_bottom_margin = R.dimen.toolbar_bottom_margin;
    public static final int toolbar_height = R.dimen.toolbar_height;
}
