/*
 * Shows one row per special ability, each with a fixed icon and with its name and description
 * taken from resource ids. Every row's button calls the same action. The factory returns null for
 * a null list, while an empty list still produces a section with zero rows.
 */
package app.unit;

import android.content.Context;

import app.callback2.Action;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.server.SpecialAbility;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

final class UnitSpecialAbilitiesSection extends Section {

    private final List abilities;
    /**
     * A single action is shared by all rows, and it receives no information about which ability
     * was tapped.
     */
    private final Action clickListener;

    public static UnitSpecialAbilitiesSection createForAbilities(List abilities, Action clickListener) {
        if (abilities == null)
            return null;

        return new UnitSpecialAbilitiesSection(abilities, clickListener);
    }

    private UnitSpecialAbilitiesSection(List abilities, Action clickListener) {
        this.abilities = abilities;
        this.clickListener = clickListener;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;

        SpecialAbility ability = (SpecialAbility) abilities.get(position);

        // Set special ability icon
        mainCell.setImageRes(DrawableIds.icon_special_ability);

        // Set special ability name
        mainCell.setTitleRes(context, ability.getNameResId());

        // Set special ability description
        mainCell.setSubtitleRes(context, ability.getDescriptionResId());

        // Click listener
        mainCell.setDefaultButton(clickListener);

        final int cellCount = itemCount2();
        // Only the last row passes false; with two abilities, position 0 passes true and position
        // 1 passes false.
        final boolean contentVisible = (position < cellCount - 1);
        mainCell.setContentVisible(contentVisible, true);
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw list element, the same object bindCell casts to SpecialAbility.
        return abilities.get(position);
    }

    @Override
    protected int headerResId() {
        return StringIds.special_abilities;
    }

    @Override
    public int itemCount2() {
        return this.abilities.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "UnitSpecialAbilitiesSection";
    }

}
