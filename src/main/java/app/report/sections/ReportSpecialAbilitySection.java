/*
 * Lists the special-ability modifiers carried by a report, one row per ability id. Each row shows
 * the ability's name and a percent derived from its BigDecimal amount. itemCount2, bindCell and
 * getItem all index the same SparseArray, so rows stay in key order. Abilities are looked up in
 * the session's ability list at bind time. create returns null when the report has no modifiers,
 * and every filled row gets the same listener on its default button.
 */
package app.report.sections;

import android.content.Context;
import android.util.SparseArray;

import app.callback2.Action;
import app.errors.PercentUtils;
import app.model.collections.SpecialAbilityList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.server.SpecialAbility;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import game.text.StringUtils;

import java.math.BigDecimal;

public final class ReportSpecialAbilitySection extends Section {
    /**
     * The raw SparseArray from the report. Values are cast to BigDecimal when read, so any other
     * value type fails at bind time.
     */
    private final SparseArray abilityAmounts;
    private final SpecialAbilityList specialAbilities;
    private final Action listener;

    private ReportSpecialAbilitySection(SparseArray specialAbilities, Action listener) {
        this.abilityAmounts = specialAbilities;
        this.listener = listener;
        // Taken from the session when the section is built, not on each bind.
        this.specialAbilities = GameSession2.getInstance().getGameState().specialAbilities;
    }

    public static Section create(Report report, Action listener) {
        SparseArray specialAbilities = report.getSpecialAbilityModifiers();

        if (specialAbilities == null || specialAbilities.size() == 0)
            return null;

        return new ReportSpecialAbilitySection(specialAbilities, listener);
    }

    @Override
    public Class cellClass(int row) {
        return MainCell.class;
    }

    @Override
    protected int headerResId() {
        return StringIds.special_abilities_header;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;

        // The position indexes the array in key order; keyAt followed by get reads the amount back
        // by that key.
        int abilityId = abilityAmounts.keyAt(position);
        BigDecimal amount = (BigDecimal) this.abilityAmounts.get(abilityId);
        SpecialAbility specialAbility = this.specialAbilities.findByPrimaryKey(abilityId);

        // Set before the null check, so every row gets it whether filled or not. The first flag is
        // false only on the last row.
        mainCell.setContentVisible(position < this.itemCount2() - 1, true);

        // Abilities unknown to the current game state leave the cell unfilled
        if (specialAbility != null) {
            mainCell.setImageRes(DrawableIds.special_ability_icon);
            mainCell.setTitleRes(context, specialAbility.getNameResId());
            // discountPercent converts the amount, then intValue drops any fraction before the
            // value fills the string from getIconResId.
            mainCell.setSubtitle(context.getString(specialAbility.getIconResId(), Integer.valueOf(PercentUtils.discountPercent(amount).intValue())));
            mainCell.setDefaultButton(this.listener);
        }
    }

    @Override
    public Object getItem(int position) {
        int abilityId = abilityAmounts.keyAt(position);
        BigDecimal amount = (BigDecimal) this.abilityAmounts.get(abilityId);
        // intValue drops the fraction, so two amounts that differ only after the decimal point
        // give the same item.
        return StringUtils.formatPath2(abilityId, amount.intValue());
    }

    @Override
    public int itemCount2() {
        return this.abilityAmounts.size();
    }

    @Override
    public String sectionName() {
        return "ReportSpecialAbilitySection";
    }
}
