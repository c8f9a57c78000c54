/*
 * Shows one row per arrival entry, each with the habitat's name, its formatted arrival time and a
 * button for the selected CyvoTix.Type. The entry's color code decides the styling. BEST_CANDIDATE
 * marks both title and subtitle VALID, and AVAILABLE_BUT_NO_UNIT marks only the subtitle INVALID.
 * UNAVAILABLE shows the habitat's public type label instead of a time, and a button with neither
 * label nor action. A button press hands the row's habitat and the current type to
 * habitatListener, while picking a type in the header menu goes to actionListener. The section
 * never changes its own type, since actionType is final.
 */
package sections;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import app.section.Section;

import app.ui.base.MenuConfig;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.map.arrivaltimefinder.ArrivalTimeFinderColorCode;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter.CyvoTix;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ICell.TextType;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

import app.support.DrawableIds;
import app.support.MenuResources;
import app.support.StringIds;

public final class ArrivalTimeCastlesSection extends Section {

    private final ResourceManager stringProvider = ResourceManager.getInstance();
    /**
     * Stored as passed; itemCount2, bindCell and getItem all use positions as indexes into this
     * list.
     */
    private final List<HabitatCollection.ArrivalEntry> habitats;
    private final FormattedText habitatListener;
    private final ResultCallback actionListener;
    private final CyvoTix.Type actionType;
    private final CyvoTix actions;
    private final BaseArrivalTimePresenter.ArrivalTimeType arrivalTimeType;

    public ArrivalTimeCastlesSection(List<HabitatCollection.ArrivalEntry> habitats,
                                     BaseArrivalTimePresenter.ArrivalTimeType arrivalTimeType,
                                     FormattedText habitatListener, ResultCallback actionListener,
                                     CyvoTix.Type actionType, CyvoTix actions) {
        this.habitats = habitats;
        this.actionListener = actionListener;
        this.habitatListener = habitatListener;
        this.actionType = actionType;
        this.arrivalTimeType = arrivalTimeType;
        this.actions = actions;
    }

    private String getActionLabel(Context context, ArrivalTimeFinderColorCode colorCode) {
        if (colorCode == ArrivalTimeFinderColorCode.UNAVAILABLE) {
            return null;
        }
        // UNAVAILABLE rows already got no label above. For all other rows the label follows the
        // section's action type, not the entry.
        switch (actionType) {
            case ATTACK:
                return stringProvider.getStringFromContext(context, StringIds.attackAction);
            case SUPPORT:
                return stringProvider.getStringFromContext(context, StringIds.supportAction);
            case SEND_RESOURCES:
                return stringProvider.getStringFromContext(context, StringIds.cyreRioAction);
        }
        // Reached only when actionType is an enum constant outside the three cases.
        throw new IncompatibleClassChangeError();
    }

    /**
     * Returns 0 for a type outside the three cases, and bindCell then adds no button at all.
     */
    private int getActionIcon() {
        switch (actionType) {
            case ATTACK:
                return DrawableIds.attackIcon;
            case SUPPORT:
                return DrawableIds.supportIcon;
            case SEND_RESOURCES:
                return DrawableIds.cyreRioIcon;
        }
        return 0;
    }

    /**
     * Styles the subtitle: AVAILABLE_BUT_NO_UNIT gives INVALID, BEST_CANDIDATE gives VALID, and
     * every other code gives null.
     */
    private TextType getTextType(ArrivalTimeFinderColorCode colorCode) {
        final TextType type;
        switch (colorCode) {
            case AVAILABLE_BUT_NO_UNIT:
                type = TextType.INVALID;
                break;
            case BEST_CANDIDATE:
                type = TextType.VALID;
                break;
            default:
                type = null;
        }
        return type;
    }

    @Override
    protected int headerResId() {
        return StringIds.arrivalCastlesHeader;
    }

    @Override
    protected MenuConfig headerCell() {
        return new MenuConfig(
                MenuResources.arrivalCastlesMenu,
                this::onMenuItemSelected,
                this::updateMenuItems
        );
    }

    /**
     * Every CyvoTix.Type needs a menu item with its id, or findItem returns null and
     * setVisible throws.
     */
    private void updateMenuItems(Menu menu) {
        // Each type's item is shown only when actions contains it, and only the current type's
        // item is set checked; no item is unchecked here.
        for (CyvoTix.Type type : CyvoTix.Type.values()) {
            MenuItem item = menu.findItem(type.getMenuResId());
            item.setVisible(actions.contains(type));
            if (type.equals(actionType)) {
                item.setChecked(true);
            }
        }
    }

    @Override
    public String sectionName() {
        return "ArrivalTimeCastlesSection";
    }

    @Override
    public int itemCount2() {
        return habitats.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        HabitatCollection.ArrivalEntry arrivalEntry = habitats.get(position);
        MainCell mainCell = (MainCell) cell;

        // Without a context the time text is empty rather than formatted.
        final String arrivalTime = context != null ? arrivalTimeType.formatCandidate(context, arrivalEntry) : "";

        final ArrivalTimeFinderColorCode colorCode = arrivalEntry.getColorCode();
        OwnedHabitat ownedHabitat = arrivalEntry.getHabitat();
        // Available rows show the name plus the time. UNAVAILABLE rows show the name unstyled,
        // with the habitat's public type label where the time would go.
        if (colorCode != ArrivalTimeFinderColorCode.UNAVAILABLE) {
            mainCell.setTitle(ownedHabitat.getLocalizedName(context), getColorTextType(colorCode));
            mainCell.setSubtitle(arrivalTime, getTextType(colorCode));
        } else {
            mainCell.setTitle(ownedHabitat.getLocalizedName(context));
            mainCell.setSubtitleRes2(context, ownedHabitat.getPublicType().res.getLabelRes());
        }
        // The icon comes from the habitat's type, whatever the color code.
        mainCell.setImageRes(ownedHabitat.getType().publicType.res.iconRes());

        //Action button
        int icon = getActionIcon();
        final String actionLabel = getActionLabel(context, colorCode);
        // For UNAVAILABLE the button still appears with the icon, but with a null label and a null
        // action.
        if (icon != 0) {
            Action action = null;
            if (colorCode != ArrivalTimeFinderColorCode.UNAVAILABLE) {
                // The lambda captures this row's habitat, so a press reports the habitat the row
                // was bound with, not one looked up later by position.
                action = () -> onActionClicked(ownedHabitat);
            }
            mainCell.setImageButton(icon, actionLabel, action);
        }
    }

    /**
     * Styles the title: only BEST_CANDIDATE is marked, so an AVAILABLE_BUT_NO_UNIT row shows a
     * plain title over an INVALID subtitle.
     */
    private TextType getColorTextType(ArrivalTimeFinderColorCode colorCode) {
        return colorCode == ArrivalTimeFinderColorCode.BEST_CANDIDATE ? TextType.VALID : null;
    }

    @Override
    public Object getItem(int position) {
        return habitats.get(position);
    }

    private void onActionClicked(OwnedHabitat habitat) {
        habitatListener.accept(habitat, actionType);
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        // CyvoTix.fromMenuResId maps the item id back to a type, and returning true marks the
        // selection as handled.
        actionListener.onResult(CyvoTix.fromMenuResId(menuItem.getItemId()));
        return true;
    }
}
