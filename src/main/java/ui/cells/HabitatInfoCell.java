/*
 * Habitat row that adds an amount label and state-dependent styling. setHabitat stores the
 * highlight flag, amount, under-attack filter and sort settings, then runs the inherited bind. The
 * bindHabitat override reads those fields to choose the subtitle, icon, title color and amount
 * text. bindHero instead prepares the cell and puts a hero icon with its name in front of the
 * values.
 */
package ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.bk.view.ImageLoader;

import java.util.List;

import massaction2.ValueCellBase;
import app.support.DimenIds;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;
import app.ui.util.ViewUtils;

/** cell showing habitat information */
public class HabitatInfoCell extends ValueCellBase {

    /**
     * The singleton is cached once per cell and used for all formatting below.
     */
    private final ResourceManager session = ResourceManager.getInstance();
    private TextView amountView;
    private boolean highlighted;
    private int amount;
    private HabitatUnderAttackSet habitatFilter;
    private HabitatSorter.HabitatSortConfig extraInfo;

    @Override
    public void reset() {
        super.reset();
        amountView.setText(null);
    }

    @Override
    protected void bindHabitat(Context context) {
        super.bindHabitat(context);

        // Region and region name fall back to null when missing, so the region subtitle below is
        // skipped rather than failing.
        AbstractModelObject region = habitat != null ? habitat.getRegion() : null;
        String regionName = region != null ? region.getName() : null;
        // sort logic 15 adds the region name to the subtitle
        if (habitat != null && extraInfo != null && extraInfo.getLogic() == 15 &&
                !TextUtils.isEmpty(regionName)) {
            subtitle.setText(session.getFormattedStringFromContext(context, StringIds.habitat_region_points_format, regionName,
                    session.formatNumberWithSeparator(habitat.getPoints())));
        }
        // A habitat matched by the under-attack filter gets the warning icon and the warning title
        // color, except when highlighted, where the highlight color is used. Other habitats get
        // their type icon, switched to the selected map icon when highlighted.
        if (habitat != null && habitat.isInRegion(habitatFilter)) {
            ImageLoader.loadImageSafely(context, icon, DrawableIds.habitat_under_attack);
            title.setTextColor(highlighted ? ICell.HIGHLIGHTED_TEXT_COLOR : ICell.WARNING_TEXT_COLOR);
        } else if (habitat != null) {
            PublicHabitat.Type.PublicType publicType = habitat.getPublicType();
            ImageLoader.loadImageSafely(context, icon, highlighted ? publicType.res.mapIconSelectedRes() : publicType.res.iconRes());
            title.setTextColor(highlighted ? ICell.HIGHLIGHTED_TEXT_COLOR : ICell.DEFAULT_TEXT_COLOR);
        }
        // Highlighted rows hide the amount. Otherwise the amount is formatted into
        // habitat_amount_format, even when habitat is null.
        amountView.setVisibility(highlighted ? View.GONE : View.VISIBLE);
        if (!highlighted) {
            amountView.setText(session.getFormattedStringFromContext(context, StringIds.habitat_amount_format,
                    amount));
        }
    }

    @Override
    protected void findViews(LayoutInflater inflater) {
        super.findViews(inflater);
        // Searched in container because the parent findViews inflated the subclass layout there.
        amountView = (TextView) ViewUtils.findChildView(container, MenuIds.habitat_amount);

    }

    @Override
    public void setAllEnabled(boolean enabled) {
        super.setAllEnabled(enabled);
        amountView.setEnabled(enabled);
    }

    public void setHabitat(Context context, OwnedHabitat habitat, List primaryValues, List secondaryValues, boolean highlighted, int amount, HabitatUnderAttackSet habitatFilter, HabitatSorter.HabitatSortConfig extraInfo) {
        this.highlighted = highlighted;
        this.amount = amount;
        this.habitatFilter = habitatFilter;
        this.extraInfo = extraInfo;
        // The extra fields are set before this call so they are current when bindHabitat runs
        // during binding.
        super.bind(context, habitat, primaryValues, secondaryValues);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cell_habitat_info;
    }

    public void bindHero(Context context, Hero hero) {
        // The hero item is sized to hero_icon_size in pixels and inserted before the other values;
        // with a null context, only prepare runs.
        super.prepare(context);
        if (context != null) {
            int iconSize = session.getDimensionInt(DimenIds.hero_icon_size);
            BkValuesView.ValueItem image = new BkValuesView.ValueItem().setIcon2(hero.getIconId())
                    .setText2(hero.getName(context));
            BkValuesView item = image.inflateView(context);
            item.setSizeInPixels(iconSize);
            addFirstValue(item);
        }
    }
}
