/*
 * Shows one value cell (icon, optional name, value text), built from ValueItem settings. A
 * ValueItem gathers settings through chained setters. inflateView then takes a view from the
 * static pool or inflates a new one, and bindView writes the settings onto it, overwriting what a
 * pooled view kept from its last use. ValueItemSimple builds a group row that holds its child
 * items' views. ValueSpacing works out how many cells fit in a width and the gap between them.
 * addToPool hands views back for later inflateView calls.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.TooltipCompat;

import app.callback2.Action;
import app.support.DimenIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.ArrayList;
import java.util.List;

public class BkValuesView extends LinearLayout {
  /**
   * Used as the width of one cell when ValueSpacing counts columns; it is read once, when the
   * class loads.
   */
  protected static final int cellSpacing =
      ResourceManager.getInstance().getDimensionInt(DimenIds.VALUE_CELL_WIDTH);
  private static final int defaultPadding =
      ResourceManager.getInstance().getDimensionInt(DimenIds.VALUES_PADDING);

  /** Pool of {@link BkValuesView}s. */
  static final List pool = new ArrayList(20);

  /**
   * These are assigned by ValueItem.bindView, not by the constructor, so a view must be bound
   * before setEnabled or the setters are called.
   */
  protected View root;
  protected TextView textView;
  protected ImageView iconView;
  protected TextView nameView;

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Passes the state on to the icon so its drawable follows the row's enabled state.
    iconView.setEnabled(enabled);
  }

  protected void setIcon(@DrawableRes int resId) {
    iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    // A resId of 0 means no icon; clearing the bitmap removes an image left over from a pooled
    // view.
    if (resId != 0) {
      ImageLoader.loadImageSafely(iconView.getContext(), iconView, resId);
    } else {
      iconView.setImageBitmap(null);
    }
  }

  protected void setName(CharSequence name) {
    // If no name view was found, the name is skipped.
    if (this.nameView != null) {
      nameView.setText(name);
      // An empty or null name is hidden with GONE, so it takes no space.
      nameView.setVisibility(TextUtils.isEmpty(name) ? GONE : VISIBLE);
    }
  }

  public void setSizeInPixels(int width) {
    root.setMinimumWidth(width);
    iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    iconView.requestLayout();
  }

  protected void setText(CharSequence text) {
    textView.setText(text);
    textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
  }

  protected void setTextColor(@ColorInt int textColor) {
    textView.setTextColor(textColor);
  }

  public BkValuesView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static class ValueItem {
    int nameRes;
    int iconRes;
    CharSequence text;

    int textColorRes;
    int textColor;
    CharSequence name;
    Action action;
    boolean enabled;
    CharSequence tooltip;
    /**
     * Read once, when the item is created, from the session defaults; later changes to that flag
     * do not reach existing items.
     */
    private final boolean tooltipEnabled =
        GameSession2.getInstance().getDefaultValues().featureEventTooltip;
    int tooltipRes;
    boolean highlighted;
    int levelIconRes;

    /**
     * By default an item is enabled and highlighted, and every resource id and colour is 0, so
     * none of them take part in bindView until set.
     */
    public ValueItem() {
      this.nameRes = 0;
      this.tooltip = null;
      this.tooltipRes = 0;
      this.highlighted = true;
      this.textColorRes = 0;
      this.textColor = 0;
      enabled = true;
    }

    /**
     * The child views are looked up again on every bind, so the same BkValuesView can be bound to
     * different items.
     */
    protected BkValuesView bindView(Context context, BkValuesView result) {
      ResourceManager resourceManager = ResourceManager.getInstance();
      result.root = ViewUtils.findChildView(result, MenuIds.VALUES_ROOT);
      result.nameView = (TextView) ViewUtils.findChildView(result, MenuIds.VALUES_NAME);
      result.textView = (TextView) ViewUtils.findChildView(result, MenuIds.VALUES_TEXT);
      result.iconView = (ImageView) ViewUtils.findChildView(result, MenuIds.VALUES_ICON);

      // A name given as text wins over nameRes. The resolved string is stored back into name, so
      // later binds skip the lookup.
      if (TextUtils.isEmpty(name) && nameRes != 0) {
        name = resourceManager.getStringFromContext(context, nameRes);
      }
      result.setName(name);

      result.setIcon(iconRes);

      result.setText(this.text);
      // The level icon sits before the value text; 0 clears one left by a pooled view.
      result.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(levelIconRes, 0, 0, 0);
      // A tooltip is shown only when the feature flag is on and there is either tooltip text or a
      // tooltipRes other than 0 and -1; both 0 and -1 mean none.
      if (this.tooltipEnabled && (!TextUtils.isEmpty(this.tooltip) || (this.tooltipRes != 0 && this.tooltipRes != -1))) {
        if (TextUtils.isEmpty(this.tooltip)) {
          // Text is resolved once from tooltipRes and kept in tooltip.
          this.tooltip = resourceManager.getStringFromContext(context, this.tooltipRes);
        }
        TooltipCompat.setTooltipText(result, this.tooltip);
        result.iconView.setContentDescription(this.tooltip);
      } else {
        // Clearing the tooltip and the description keeps a pooled view from showing an older
        // tooltip.
        TooltipCompat.setTooltipText(result, null);
        result.iconView.setContentDescription(null);
      }

      // Precedence is textColor, then textColorRes, then the disabled color, then highlighted or
      // not. A value of 0 falls through to the next rule. As the callers set them, textColor is a
      // colour resource id and textColorRes a colour value.
      if (this.textColor != 0) {
        result.setTextColor(resourceManager.getColor(this.textColor));
      } else if (this.textColorRes != 0) {
        result.setTextColor(this.textColorRes);
      } else if (!enabled) {
        result.setTextColor(ICell.DISABLED_COLOR);
      } else {
        result.setTextColor(highlighted ? ICell.BLACK_COLOR : ICell.INVALID_COLOR);
      }

      // setOnClickListener(null) does not make a view unclickable again, so clickability is set
      // explicitly. A disabled item or one without an action therefore ignores taps even on a
      // reused view.
      result.setOnClickListener(enabled && action != null ? (View v) -> invokeAction(v) : null);
      result.setClickable(enabled && action != null);
      result.setEnabled(enabled);
      return result;
    }

    public BkValuesView inflateView(Context context) {
      // Pooled views are taken from the front of the list; otherwise a new view is inflated with
      // no parent.
      return bindView(context, pool.isEmpty() ? (BkValuesView) LayoutInflater.from(context).inflate(LayoutIds.VALUES_VIEW, null) : (BkValuesView) pool.remove(0));
    }

    private void invokeAction(View v) {
      // Only reached through the listener that bindView attaches when action is non-null.
      action.call();
    }

    public BkValuesView createView(Context context) {
      // Always inflates the alternative layout and never draws from or adds to the pool.
      return bindView(context, (BkValuesView) LayoutInflater.from(context).inflate(LayoutIds.VALUES_VIEW_ALTERNATIVE, null));
    }

    @DrawableRes
    public int getIconRes() {
      return this.iconRes;
    }

    public CharSequence getText() {
      return this.text;
    }

    public boolean isHighlighted() {
      return this.highlighted;
    }

    public boolean isEnabled() {
      return this.enabled;
    }

    public ValueItem setAction(Action action) {
      this.action = action;
      return this;
    }

    public ValueItem setEnabled2(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public ValueItem setIcon2(@DrawableRes int icon) {
      this.iconRes = icon;
      return this;
    }

    public ValueItem setNameRes(int nameRes) {
      this.nameRes = nameRes;
      return this;
    }

    public ValueItem setName2(Context context, @StringRes int name) {
      // Resolved right away with the given context, unlike nameRes, which bindView resolves at
      // bind time.
      this.name = ResourceManager.getInstance().getStringFromContext(context, name);
      return this;
    }

    /**
     * The row's name given as text; bindView shows it before nameRes.
     */
    public ValueItem setTitle(CharSequence name) {
      this.name = name;
      return this;
    }

    public ValueItem setTextRes(int text) {
      // Stores the number as text formatted by the ResourceManager, not as a resource lookup.
      this.text = ResourceManager.getInstance().formatNumber(text);
      return this;
    }

    public ValueItem setText2(CharSequence text) {
      this.text = text;
      return this;
    }

    public ValueItem setTextColorRes(int textColorRes) {
      this.textColorRes = textColorRes;
      return this;
    }

    public ValueItem setTextColor2(int textColor) {
      this.textColor = textColor;
      return this;
    }

    public ValueItem setTextResAlt(int number) {
      // Same as above, but formatted with a separator.
      this.text = ResourceManager.getInstance().formatNumberWithSeparator(number);
      return this;
    }

    public ValueItem setTooltipRes(int tooltipRes) {
      this.tooltipRes = tooltipRes;
      return this;
    }

    public ValueItem setTooltip(CharSequence tooltip) {
      this.tooltip = tooltip;
      return this;
    }

    public ValueItem setHighlighted(boolean highlight) {
      this.highlighted = highlight;
      return this;
    }

    public ValueItem setLevelIcon(@DrawableRes int levelIconRes) {
      // 0 means no level icon; bindView then clears one left on the text view.
      this.levelIconRes = levelIconRes;
      return this;
    }
  }

  /**
   * A group item: its own icon plus the views of its child items, placed in a centred content
   * layout.
   */
  public static class ValueItemSimple extends ValueItem {
    private boolean rightPadded;
    private int width;
    private List children;

    public ValueItemSimple() {
      this.rightPadded = false;
    }

    /**
     * setChildren must be called first. Each child view comes from inflateView, so it may be a
     * pooled view.
     */
    public View inflateGroup(Context context) {
      View view = LayoutInflater.from(context).inflate(LayoutIds.VALUES_GROUP, null);
      ImageView iconView = (ImageView) ViewUtils.findChildView(view, MenuIds.VALUES_ICON);
      LinearLayout content = (LinearLayout) ViewUtils.findChildView(view, MenuIds.VALUES_CONTENT);
      ImageLoader.loadImageSafely(iconView.getContext(), iconView, iconRes);
      boolean rtl = ResourceManager.getInstance().isRtl();
      for (ValueItem cur : (List<ValueItem>) children) {
        View created = cur.inflateView(context);
        // The gap goes on the trailing side: right padding in left-to-right layouts, left padding
        // in right-to-left ones.
        created.setPadding(rtl ? BaseCell.spacing : 0, 0, rtl ? 0 : BaseCell.spacing, 0);
        content.addView(created);
      }
      content.setGravity(Gravity.CENTER);
      // End padding is added only after enableRightPadding has been called.
      content.setPadding(0, 0, this.rightPadded ? getDefaultPadding() : 0, 0);
      return view;
    }

    public ValueItem setChildren(List children) {
      this.children = children;
      return this;
    }

    @Override
    public ValueItemSimple setIcon2(int icon) {
      super.setIcon2(icon);
      return this;
    }

    public ValueItem setAction2(Action action) {
      // Only the children set at this point get the action; the group item's own action is left as
      // it was.
      if (children != null) {
        for (ValueItem cur : (List<ValueItem>) children) {
          cur.setAction(action);
        }
      }
      return this;
    }

    public ValueItemSimple setWidth(int width) {
      this.width = width;
      return this;
    }

    public void enableRightPadding() {
      this.rightPadded = true;
    }

    public int getWidth() {
      return this.width;
    }
  }

  public static final class ValueSpacing {

    /**
     * count holds the gap in pixels between cells, and columns the number of cells that fit.
     */
    public final int count;
    public final int columns;

    ValueSpacing(int count, int columns) {
      this.count = count;
      this.columns = columns;
    }

    /**
     * Starts with as many columns as fit whole, then drops columns while the gap is under half of
     * BaseCell.spacing, and finally takes 1 pixel off the gap. Example with width 500, cell width
     * 100 and spacing 20: 5 columns leave gap 0, which is under 10, so it tries 4 columns: gap 100
     * / 3 = 33, result (32, 4). A width of 0 or less gives the default spacing and 0 columns.
     */
    public static ValueSpacing fromWidth(int width) {
      if (width <= 0) {
        return new ValueSpacing(BaseCell.spacing, 0);
      } else {
        int columns = width / BkValuesView.cellSpacing;
        int space = computeGap(width, columns);
        while (columns > 1 && space < BaseCell.spacing / 2) {
          space = computeGap(width, --columns);
        }
        --space;
        return new ValueSpacing(space, columns);
      }
    }

    private static int computeGap(int width, int columns) {
      // With 0 or 1 column the whole leftover width is the gap, which avoids dividing by zero.
      if (columns <= 1) {
        return width - columns * BkValuesView.cellSpacing;
      }
      return (width - columns * BkValuesView.cellSpacing) / (columns - 1);
    }
  }

  public static void addToPool(List values) {
    // The list is raw, so it must hold only BkValuesView instances, or the cast in inflateView
    // fails. The pool has no upper size.
    pool.addAll(values);
  }

  static int getDefaultPadding() {
    return defaultPadding;
  }
}
