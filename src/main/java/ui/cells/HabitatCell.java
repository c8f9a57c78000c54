/*
 * Shared base for habitat rows. createView inflates a common frame holding a separator and two
 * flow layouts for value items. It sets the flows' direction and start gravity from the RTL
 * setting and derives column spacing from the screen width. findViews then inflates the subclass
 * layout from getLayoutId into the container and finds the icon, title and subtitle. bind stores
 * the habitat and both value lists and fills the views; reset empties the flows, clears the texts
 * and re-enables every view. createView must run before reset, bind or setAllEnabled.
 */
package ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.bk.view.ImageLoader;

import java.util.List;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.ext.FlowLayout;

/**
 * Base class used to display a habitat cell. This includes the custom values view and default value
 * slots.
 */
public abstract class HabitatCell implements ICell {

    protected TextView title;
    protected TextView subtitle;
    protected ImageView icon;
    protected FlowLayout primaryFlow;
    protected FlowLayout secondaryFlow;
    protected FrameLayout container;
    protected OwnedHabitat habitat;
    /**
     * Each element of both value lists must be a BkValuesView.ValueItem, because the bind methods
     * cast to it.
     */
    protected List primaryValues;
    protected List secondaryValues;
    protected boolean rtl;
    /**
     * Spacing derived from the usable width. columns is the number of value items per row, and
     * count is the padding in pixels added on the trailing side of each item that does not end a
     * row.
     */
    protected BkValuesView.ValueSpacing valueSpec;
    private View separator;

    @Override
    public void reset() {
        // Removing the children is required because the bind methods append to the flows and use
        // their child count to find row ends.
        primaryFlow.removeAllViews();
        secondaryFlow.removeAllViews();
        title.setText(null);
        title.setTextColor(ICell.DEFAULT_TEXT_COLOR);
        subtitle.setText(null);
        setAllEnabled(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.cell_habitat, parent, false);
        container = (FrameLayout) ViewUtils.findChildView(view, MenuIds.habitat_container);
        primaryFlow = (FlowLayout) ViewUtils.findChildView(view, MenuIds.habitat_primary_values);
        secondaryFlow = (FlowLayout) ViewUtils.findChildView(view, MenuIds.habitat_secondary_values);
        int layoutDirection = ResourceManager.getInstance().isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        primaryFlow.setLayoutDirection(layoutDirection);
        primaryFlow.setGravity(Gravity.TOP | Gravity.START);
        secondaryFlow.setLayoutDirection(layoutDirection);
        secondaryFlow.setGravity(Gravity.TOP | Gravity.START);

        // Usable width is the screen width less BaseCell.spacing on each side; for example, a 1080
        // px screen with a spacing of 16 gives 1048 px for ValueSpacing.fromWidth.
        int defaultSpacing = ResourceManager.getInstance().getScreenWidth() - 2 * BaseCell.spacing;
        valueSpec = BkValuesView.ValueSpacing.fromWidth(defaultSpacing);
        separator = ViewUtils.findChildView(view, MenuIds.habitat_separator);
        // Runs last because the subclass layout is inflated into container, which must already
        // have been found.
        findViews(inflater);
        return view;
    }

    /**
     * rtl is re-read here, so a direction change since createView affects the padding but not the
     * flows' layout direction set there. Value views need a context, so they are skipped when it
     * is null.
     */
    public void bind(Context context, OwnedHabitat habitat, List primaryValues, List secondaryValues) {
        this.habitat = habitat;
        this.primaryValues = primaryValues;
        this.secondaryValues = secondaryValues;
        rtl = ResourceManager.getInstance().isRtl();
        bindHabitat(context);
        if (context != null) {
            bindPrimaryValues(context);
            bindSecondaryValues(context);
        }
    }

    /**
     * Sets the habitat information to the view, in case the habitat is set properly
     */
    protected void bindHabitat(Context context) {
        // A null habitat leaves the icon and texts as they were, which after reset means empty.
        // The subtitle shows the points with digit separators inside the habitat_points_format
        // string.
        if (habitat != null) {
            int ownIcon = habitat.getPublicType().res.iconRes();
            ImageLoader.loadImageSafely(context, icon, ownIcon);

            title.setText(habitat.getLocalizedName(context));
            subtitle.setText(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.habitat_points_format,
                    ResourceManager.getInstance().formatNumberWithSeparator(habitat.getPoints())));
        }
    }

    protected void bindPrimaryValues(Context context) {
        if (!ArrayUtils.isEmpty(primaryValues)) {
            primaryFlow.setVisibility(View.VISIBLE);
            for (Object standardValueItem : primaryValues) {
                // An item ends a row when the count including it is a multiple of columns; with 3
                // columns, the 3rd, 6th and so on are row ends. A columns value of 0 marks no item
                // as a row end.
                boolean rightMostItem = (valueSpec.columns != 0) && (primaryFlow.getChildCount() + 1) % valueSpec.columns == 0;
                // The gap goes on the trailing side, right for left-to-right and left for
                // right-to-left, and is dropped on row ends so the last column sits flush.
                int padRight = (rtl || rightMostItem) ? 0 : valueSpec.count;
                int padLeft = (rightMostItem || !rtl) ? 0 : valueSpec.count;
                BkValuesView.ValueItem valueItem = (BkValuesView.ValueItem) standardValueItem;
                View valueView = valueItem.inflateView(context);
                valueView.setPadding(padLeft, 0, padRight, 0);
                primaryFlow.addView(valueView);
            }
        }
    }

    protected void bindSecondaryValues(Context context) {
        if (!ArrayUtils.isEmpty(secondaryValues)) {
            secondaryFlow.setVisibility(View.VISIBLE);
            for (Object standardValueItem : secondaryValues) {
                // Same row and padding rules as the primary values, counted against the secondary
                // flow's own children.
                boolean rightMostItem = (valueSpec.columns != 0) && (secondaryFlow.getChildCount() + 1) % valueSpec.columns == 0;
                int padRight = (rtl || rightMostItem) ? 0 : valueSpec.count;
                int padLeft = (rightMostItem || !rtl) ? 0 : valueSpec.count;
                BkValuesView.ValueItem valueItem = (BkValuesView.ValueItem) standardValueItem;
                View valueView = valueItem.inflateView(context);
                valueView.setPadding(padLeft, 0, padRight, 0);
                secondaryFlow.addView(valueView);
            }
        }
    }

    protected void findViews(LayoutInflater inflater) {
        // With attachToRoot true, inflate returns the root, so cell is container itself and the
        // lookups search the subclass views just added to it.
        View cell = inflater.inflate(getLayoutId(), container, true);
        icon = (ImageView) ViewUtils.findChildView(cell, MenuIds.habitat_icon);
        title = (TextView) ViewUtils.findChildView(cell, MenuIds.habitat_title);
        subtitle = (TextView) ViewUtils.findChildView(cell, MenuIds.habitat_subtitle);
    }

    protected abstract int getLayoutId();

    /**
     * reset calls this with true, so any disabled state lasts only until the cell is reused.
     */
    public void setAllEnabled(boolean enabled) {
        container.setEnabled(enabled);
        primaryFlow.setEnabled(enabled);
        secondaryFlow.setEnabled(enabled);
        icon.setEnabled(enabled);
        title.setEnabled(enabled);
        subtitle.setEnabled(enabled);
        separator.setEnabled(enabled);
    }

    public void setSeparatorVisible(boolean visible) {
        // GONE removes the separator from the layout rather than leaving its space empty.
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
