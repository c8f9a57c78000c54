/*
 * Lists the categories of a ranking response, one row each, and passes the tapped position to the
 * callback through a SectionListener. A row whose rank has a quantifier above 0 shows that
 * quantifier on the right. When its position is also above 0, the row gets a position subtitle
 * that can end in a trend icon. The icon is added only when the ranking indicators feature is on
 * and a trend color resource exists. An unranked category of the alliance regions conquered type
 * gets a fixed subtitle instead.
 */
package app.sections3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.callback2.ResultCallback;
import app.ranking.TrendColors;
import app.section.Section;
import app.support.DimenIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankCategoryArrayResponse;
import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.Objects;

public final class RankCategorySection extends Section {
    /**
     * Read once per section from a dimension resource and used as both the width and the height of
     * the trend icon.
     */
    private final int iconSize = ResourceManager.getInstance().getDimensionInt(DimenIds.rankTrendIconSize);
    private final RankCategoryArrayResponse response;
    /**
     * Not null-checked; it is read only for ranked rows that have a position above 0 and a
     * context.
     */
    private final DefaultValues defaults;

    public RankCategorySection(@NonNull RankCategoryArrayResponse response, DefaultValues defaults,
                               @NonNull ResultCallback<Integer> callback) {
        super();
        this.response = response;
        this.defaults = defaults;
        Objects.requireNonNull(callback);

        setSelectionListener(new SectionListener(callback));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        RankCategory category = response.rankCategories[position];
        MainCell cell1 = (MainCell) cell;
        cell1.setContentVisible(position < this.itemCount2() - 1, true);
        cell1.setTitle(category.getLocalizedName(context));
        cell1.setImageRes(category.getValueResId());

        RankCategory.Rank rank = category.rank;

        // A missing rank, or a quantifier of 0 or less, counts as unranked. Such a row gets no
        // right text and no subtitle unless the regions conquered case below applies.
        if (rank != null && rank.quantifier > 0) {
            ResourceManager game = ResourceManager.getInstance();
            cell1.setRightText(game.formatNumberWithSeparator(category.rank.quantifier));
            int row = category.rank.row;
            if (row > 0 && context != null) {
                String rowText = game.getFormattedStringFromContext(context, StringIds.rankPosition, game
                        .formatNumberWithSeparator(row));
                int resId = TrendColors.INSTANCE.trendColor(category.rank.trend);
                SpannableString spanString;
                // A resource id of 0 or less means the trend has no icon, so the plain position
                // text is used.
                if (defaults.featureRankingIndicators && resId > 0) {
                    // the trailing "^" is replaced by the trend icon
                    spanString = new SpannableString(rowText + "^");

                    Drawable d = ContextCompat.getDrawable(context, resId);
                    // If the drawable cannot be loaded, no span is set and the caret stays in the
                    // text as a literal character.
                    if (d != null) {
                        d.setBounds(0, 0, iconSize, iconSize);
                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                        // The span covers only the last character. For example, a position text of
                        // length 5 becomes 6 characters, and the span runs from 5 to 6.
                        spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    spanString = new SpannableString(rowText);
                }
                cell1.setSubtitle(spanString);
            }
        } else if (category.defaultRankType.equals(RankTabDelegate.SupportedRankType.ALLIANCE_REGIONS_CONQUERED.getId())) {
            cell1.setSubtitle(ResourceManager.getInstance().getStringFromContext(context, StringIds.regionsConqueredUnranked));
        }
    }

    @Override
    public int itemCount2() {
        return response.rankCategories.length;
    }

    @Override
    protected int headerResId() {
        return StringIds.rankCategories;
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public Object getItem(int position) {
        // Returns the category itself; like bindCell, it throws ArrayIndexOutOfBoundsException for
        // positions outside the array.
        return response.rankCategories[position];
    }

    @Override
    public String sectionName() {
        return "RankCategorySection";
    }
}
