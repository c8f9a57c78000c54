/*
 * Builds one list section of boolean game options for a single group. It shows one row per option,
 * each with a checkbox, a title, an optional description and an image, plus one trailing row for
 * the group footer when the footer id is not -1. Checkbox state is read from the shared
 * optionStates map, and a missing entry shows as unchecked. Each toggle goes to changeListener
 * with the option and its new value, and the section itself never writes the map. A header menu is
 * offered only when the group has a toolbar and an action callback was given.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import android.content.Context;
import android.view.MenuItem;

import app.errors.BooleanUtils;
import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.callback2.Action;
import app.callback2.FormattedText;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import game.text.StringUtils;

import java.util.List;
import java.util.Map;

public class GameOptionSection extends Section {

    /**
     * Option-to-Boolean states passed in by the caller; this class only reads them, in bindCell
     * and getItem.
     */
    final Map optionStates;
    /**
     * GameOption rows in display order: index i is row i, and a position at or past its size is
     * the footer row.
     */
    final List options;
    /**
     * Receives the option and the new checkbox value from onOptionChanged.
     */
    final FormattedText changeListener;
    private final GameOption.Group group;
    /**
     * Run when the header menu's ITEM_ACTION is chosen; when null, no header menu is built.
     */
    private final Action callback;
    /**
     * True when built by the five-argument constructor; passed to each option row's setEnabled and
     * to both getItem formatters.
     */
    private final boolean showSubtitle;

    /**
     * Same as the six-argument constructor with showSubtitle fixed to true.
     */
    public GameOptionSection(GameOption.Group group,
                             Map optionStates,
                             List options,
                             FormattedText changeListener,
                             Action actionCallback) {
        this.group = group;
        this.optionStates = optionStates;
        this.options = options;
        showSubtitle = true;
        this.changeListener = changeListener;
        this.callback = actionCallback;
    }

    public GameOptionSection(GameOption.Group group,
                             Map optionStates,
                             List options,
                             boolean showSubtitle,
                             FormattedText changeListener,
                             Action actionCallback) {
        this.group = group;
        this.optionStates = optionStates;
        this.options = options;
        this.showSubtitle = showSubtitle;
        this.changeListener = changeListener;
        this.callback = actionCallback;
    }

    @Override
    public int headerResId() {
        return this.group.getNameResource();
    }

    /**
     * With three options and a footer this returns 4 rows (indices 0 to 3, the footer at 3); with
     * a footer of -1 it returns 3.
     */
    @Override
    public int itemCount2() {
        // one extra row for the footer, if the group has one
        return this.options.size() + BooleanUtils.toInt(this.group.getFooter() != -1);
    }

    @Override
    public Class cellClass(int index) {
        return MainCell.class;
    }

    /**
     * Returns null, meaning no header menu, unless the group has a toolbar and a callback was
     * supplied.
     */
    @Override
    protected MenuConfig headerCell() {
        MenuConfig menuConfig = null;
        if (this.group.hasToolbar() && this.callback != null) {
            menuConfig = new MenuConfig(MenuResources.OPTIONS_MENU, this::onMenuItemSelected);
        }
        return menuConfig;
    }

    /**
     * Every menu item is consumed by returning true, but only ITEM_ACTION runs the callback.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == MenuIds.ITEM_ACTION) {
            callback.call();
        }

        return true;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        // The first flag is true only for the last option row of a group that has a footer: with
        // three options and a footer, row 2 gets true, while rows 0 and 1 and the footer row 3 get
        // false.
        mainCell.setContentVisible(position == this.options.size() - 1 && this.group.getFooter() != -1, false);
        if (position < this.options.size()) {
            GameOption option = (GameOption) this.options.get(position);
            Boolean state = (Boolean) this.optionStates.get(option);

            // A missing map entry is treated as false, so an option with no stored state starts
            // unchecked.
            mainCell.setCheckBox(state != null ? state : false, value -> {
                onOptionChanged(option, (Boolean) value);
            });
            mainCell.setTitleMultiRes(context, option.getItemTextResource());
            // A description id of 0 means none, and a null context also skips the subtitle.
            if (option.getItemTextDescription() != 0 && context != null) {
                mainCell.setSubtitleRes(context, option.getItemTextDescription());
            }
            // Hero-map options first get an image chosen by DiplomacyUtils; a non-zero icon
            // resource is then set in a second setImageRes call.
            if (option.getGroup() == GameOption.Group.HERO_MAP) {
                mainCell.setImageRes(DiplomacyUtils.getDiplomacyOptionTitleRes(option));
            }
            if (option.getIconResource() != 0) {
                mainCell.setImageRes(option.getIconResource());
            }
            // Rows from the five-argument constructor always get setEnabled(true).
            mainCell.setEnabled(showSubtitle);
        } else {
            // Footer row: only the footer text is bound, with no checkbox, title or image.
            if (this.group.getFooter() != -1) {
                mainCell.setSubtitleRes(context, this.group.getFooter());
            }
        }
    }

    private void onOptionChanged(GameOption option, Boolean newState) {
        changeListener.accept(option, newState);
    }

    /**
     * Rows below options.size() yield a formatted value built from the option, its state and
     * showSubtitle; any other position is treated as the footer row.
     */
    @Override
    public Object getItem(int position) {
        if (position < this.options.size()) {
            GameOption option = (GameOption) this.options.get(position);
            return StringUtils.formatPath3(option, this.optionStates.get(option), showSubtitle);
        }

        return StringUtils.formatPath2(this.group.getFooter(), showSubtitle);
    }

    @Override
    public String sectionName() {
        return "GameOptionsSection";
    }

}
