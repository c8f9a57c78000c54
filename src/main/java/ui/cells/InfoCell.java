/*
 * Fills a title, subtitle, detail, icon and row of value views from an InfoCellBuilder. createView
 * finds the views and keeps the value container's original layout params. bind shows or hides each
 * part according to what the builder holds. reset restores the visibilities, texts and those
 * params so a reused cell can be bound again. The builder's static getters read its fields for
 * bind and are visible only inside the package.
 */
package ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.bk.view.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

/**
 * Builder based info cell
 */
public class InfoCell extends BaseCell {

    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;
    private ImageView iconView;
    private LinearLayout valueContainer;
    /**
     * Captured from the layout in createView; bind replaces these params when there is no icon,
     * and reset puts them back.
     */
    private LinearLayout.LayoutParams defaultParams;

    @Override
    public void reset() {
        super.reset();
        // Title and icon are made visible by default because bind only ever hides them.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(null);
        subtitleView.setText(null);
        subtitleView.setVisibility(View.GONE);
        detailView.setText(null);
        detailView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(null);
        valueContainer.removeAllViews();
        if (defaultParams != null) {
            valueContainer.setLayoutParams(defaultParams);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        final View contentView = super.createView(inflater, parent);
        titleView = (TextView) ViewUtils.findChildView(contentView, MenuIds.info_title);
        subtitleView = (TextView) ViewUtils.findChildView(contentView, MenuIds.info_subtitle);
        detailView = (TextView) ViewUtils.findChildView(contentView, MenuIds.info_detail);
        iconView = (ImageView) ViewUtils.findChildView(contentView, MenuIds.info_icon);
        valueContainer = (LinearLayout) ViewUtils.findChildView(contentView, MenuIds.info_values);
        defaultParams = (LinearLayout.LayoutParams) valueContainer.getLayoutParams();
        return contentView;
    }

    public void bind(InfoCellBuilder cellBuilder) {
        // Only a null title hides the view; an empty string is set and the view stays visible.
        if (InfoCellBuilder.getTitle(cellBuilder) != null) {
            titleView.setText(InfoCellBuilder.getTitle(cellBuilder));
        } else {
            titleView.setVisibility(View.GONE);
        }
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, InfoCellBuilder.getDrawableRes(cellBuilder), 0);

        // A text subtitle wins over detailRes, which is set as a string resource id. With neither,
        // the subtitle stays hidden from reset.
        if (!TextUtils.isEmpty(InfoCellBuilder.getSubtitle(cellBuilder))) {
            subtitleView.setText(InfoCellBuilder.getSubtitle(cellBuilder));
            subtitleView.setVisibility(View.VISIBLE);
        } else if (InfoCellBuilder.getDetailRes(cellBuilder) != 0) {
            subtitleView.setText(InfoCellBuilder.getDetailRes(cellBuilder));
            subtitleView.setVisibility(View.VISIBLE);
        }
        // reset clears and hides detailView, so it only shows when this builder has a detail.
        if (!TextUtils.isEmpty(InfoCellBuilder.getDetail(cellBuilder))) {
            detailView.setText(InfoCellBuilder.getDetail(cellBuilder));
            detailView.setVisibility(View.VISIBLE);
        }

        // The builder's titleRes is loaded into the icon when it is positive. Otherwise the icon
        // is hidden and the value container gets full width, wrapping height and no margins, so
        // the values take the icon's room.
        if (InfoCellBuilder.getTitleRes(cellBuilder) > 0) {
            ImageLoader.loadImageSafely(iconView.getContext(), iconView, InfoCellBuilder.getTitleRes(cellBuilder));
        } else {
            iconView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            valueContainer.setLayoutParams(params);
        }
        // Clearing again means binding twice without a reset does not duplicate the values.
        valueContainer.removeAllViews();
        List values = InfoCellBuilder.getValues(cellBuilder);
        if (!ArrayUtils.isEmpty(values)) {
            final Context context = valueContainer.getContext();
            for (Object itemObj : values) {
                BkValuesView.ValueItem item = (BkValuesView.ValueItem) itemObj;
                // Simple items inflate as a group and other items through inflateView; every
                // element must be a ValueItem.
                View child = item instanceof BkValuesView.ValueItemSimple ? ((BkValuesView.ValueItemSimple) item).inflateGroup(context) : item.inflateView(context);
                valueContainer.addView(child);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cell_info;
    }

    @Override
    protected int getContentId() {
        return MenuIds.info_content;
    }

    @Override
    protected void applyPadding(View contentView) {
        // nothing to apply for this cell
    }

    /**
     * Collects what bind shows. titleRes and title are fixed at construction; the rest is optional
     * and set through chained setters that each return the builder.
     */
    public static class InfoCellBuilder {

        private final int titleRes;
        private final String title;
        private int drawableRes;
        private String subtitle;
        private int detailRes;
        private List values;
        private String detail;

        public InfoCellBuilder(int res, String title) {
            titleRes = res;
            this.title = title;
        }

        public InfoCellBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public InfoCellBuilder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        /**
         * Keeps the given list itself, so later changes to it show up in the next bind; a later
         * addValue copies the list before adding to it.
         */
        public InfoCellBuilder setValues(List values) {
            this.values = values;
            return this;
        }

        /**
         * Appends to a copy of any earlier list, so all added items are kept.
         */
        public InfoCellBuilder addValue(BkValuesView.ValueItem item) {
            values = values == null ? new ArrayList<>() : new ArrayList<>(values);
            values.add(item);
            return this;
        }

        public InfoCellBuilder setDetailRes(int detailRes) {
            this.detailRes = detailRes;
            return this;
        }

        /**
         * Package-private static readers that InfoCell.bind uses instead of instance getters.
         */
        static int getTitleRes(InfoCellBuilder builder) {
            return builder.titleRes;
        }

        static String getSubtitle(InfoCellBuilder builder) {
            return builder.subtitle;
        }

        static int getDetailRes(InfoCellBuilder builder) {
            return builder.detailRes;
        }

        static String getDetail(InfoCellBuilder builder) {
            return builder.detail;
        }

        static String getTitle(InfoCellBuilder builder) {
            return builder.title;
        }

        static int getDrawableRes(InfoCellBuilder builder) {
            return builder.drawableRes;
        }

        static List getValues(InfoCellBuilder builder) {
            return builder.values;
        }
    }
}
