/*
 * Static section with one header cell showing the market title and icon; item() and bindCell use
 * the same title string id.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;

import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * Section showing the market header cell.
 */
public class MarketSection extends SimpleSection {
	@Override
	public Object item() {
		return StringIds.marketTitle;
	}

	@Override
	public Class cellClassOf() {
		return MainCell.class;
	}

	@Override
	public void bindCell(ICell cell, int position, Context context) {
		// The cell is cast without a check; cellClassOf declares MainCell for it.
		MainCell mainCell = (MainCell)cell;
		mainCell.setTitleRes(context, StringIds.marketTitle);
		mainCell.setImageRes(DrawableIds.marketIcon);
	}

	@Override
	public String sectionName() {
		return "MarketSection";
	}

}
