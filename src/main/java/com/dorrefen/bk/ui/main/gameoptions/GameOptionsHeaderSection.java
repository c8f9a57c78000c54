/*
 * Builds the header section of the game options list, where every row can be selected and a tap
 * hands the tapped GameOption to the supplied ResultCallback. Each row is bound as a MainCell with
 * an icon, an optional checkbox and a title. Checkbox toggles go back through the inherited
 * changeListener.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import android.content.Context;

import app.errors.BooleanUtils;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.localehelper.LocaleHelper;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.appicons.AppIconsManager;
import com.dorrefen.bk.util.game.FlagResolver;

import java.util.List;
import java.util.Locale;
import java.util.Map;

class GameOptionsHeaderSection extends GameOptionSection {

    GameOptionsHeaderSection(GameOption.Group group, Map<GameOption, Boolean> optionValues, List<GameOption> options, ResultCallback optionListener, FormattedText descriptionText) {
        super(group, optionValues, options, descriptionText, null);
        // The position indexes into options, and the lambda casts that entry to GameOption before
        // reporting it to optionListener.
        setSelectionListener(position -> selectOption(optionListener, position));
    }

    private void saveOption(GameOption option, Boolean aBoolean) {
        this.changeListener.accept(option, aBoolean);
    }

    private void selectOption(ResultCallback optionListener, int position) {
        optionListener.onResult((GameOption) options.get(position));
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return true;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        // Called with both flags false before the icon, checkbox and title are filled in.
        mainCell.setContentVisible(false, false);

        GameOption option = (GameOption) options.get(position);

        // The language and app-icon rows show live state instead of a fixed icon. The language row
        // shows the flag for the default locale's code, upper-cased with Locale.ROOT so the casing
        // does not depend on the device locale. The app-icon row shows the launcher icon currently
        // chosen. Without a context, both rows fall through to the option's own icon resource, and
        // 0 there leaves the image unset.
        if (option == GameOption.LANGUAGE && context != null) {
            int countryFlagImageResource = FlagResolver.getLanguageIdByCode(LocaleHelper.codeFromLocale(Locale.getDefault()).toUpperCase(Locale.ROOT));
            mainCell.setImageRes(countryFlagImageResource);
        } else if (option == GameOption.APP_ICON && context != null) {
            int currentAppIconImageResource = new AppIconsManager(context).getAppIcon().getIcon();
            mainCell.setImageRes(currentAppIconImageResource);
        } else if (option.getIconResource() != 0) {
            mainCell.setImageRes(option.getIconResource());
        }

        /* options shown with a checkbox */
        if (option == GameOption.ANIMATIONS_GENERAL ||
                option == GameOption.ANIMATIONS_TROOP_MOVEMENTS ||
                option == GameOption.UTC_TIME) {
            // The checkbox starts from the value held in optionStates for this option, and each
            // toggle is written back through saveOption.
            mainCell.setCheckBox(BooleanUtils.toBoolean((Boolean) optionStates.get(option)), checked -> {
                saveOption(option, (Boolean) checked);
            });
        }

        mainCell.setTitle(ResourceManager.getInstance().getStringFromContext(context, option.getItemTextResource()));
    }

    @Override
    public String sectionName() {
        return "GameOptionsHeaderSection";
    }
}
