/*
 * Single-row section showing the player's gold: the amount is formatted with separators once and
 * bound into a MainCell with the summary icon and title.
 */
package com.dorrefen.bk.ui.main.goldshop;

import android.content.Context;

import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import game.text.StringUtils;

public class SummaryGoldSection extends SimpleSection {

    private final String goldText;

    /**
     * @param gold player gold amount
     */
    public SummaryGoldSection(int gold) {
        // Formatted only at construction, so a changed gold amount needs a new section;
        // buildSectionList creates one on each rebuild.
        goldText = ResourceManager.getInstance().formatNumberWithSeparator(gold);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;

        mainCell.setImageRes(DrawableIds.goldSummaryIcon);
        mainCell.setTitleRes(context, StringIds.goldSummaryTitle);
        mainCell.setSubtitle(goldText);
        mainCell.setContentVisible(false, false);
    }

    @Override
    public Object item() {
        return StringUtils.formatPath2(StringIds.goldSummaryTitle, goldText);
    }

    @Override
    public Class<? extends ICell> cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "SummaryGoldSection";
    }

}
