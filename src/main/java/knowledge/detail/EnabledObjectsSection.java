/*
 * Lists the objects a knowledge enables as rows, each with an icon, a name and a subtitle, and
 * reports a tapped row's object through the callback given at construction. The subtitle depends
 * on the object's type: a building shows its level, a knowledge shows its modifier effect or else
 * its first enabled object, and any other type gets no subtitle. Modifiers are looked up in the
 * game state read once when the section is built.
 */
package knowledge.detail;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import app.model.collections.GameModel;
import app.section.Section;
import app.support.StringIds;

import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

public class EnabledObjectsSection extends Section {
    /**
     * Each element is cast to AbstractUpgradeableModelObject in bindCell, so the list must hold
     * only such objects.
     */
    private final List objects;
    private final ResourceManager formatter = ResourceManager.getInstance();
    private final ResultCallback listener;
    /**
     * Taken from the session singleton at construction, so every later binding uses the modifiers
     * of this same state object.
     */
    private final GameModel gameState = GameSession2.getInstance().getGameState();

    public EnabledObjectsSection(List objects, ResultCallback listener) {
        this.objects = objects;
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public int itemCount2() {
        return objects.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        // The first flag is true for all but the last row; with three objects, rows 0 and 1 pass
        // true and row 2 passes false.
        mainCell.setContentVisible(position < this.objects.size() - 1, true);
        AbstractUpgradeableModelObject object =
                (AbstractUpgradeableModelObject) this.objects.get(position);
        mainCell.setImageRes(object.getIconRes());
        mainCell.setTitle(object.getName(context));
        if (object instanceof AbstractUpgradableBuildingModelObject) {
            AbstractUpgradableBuildingModelObject building =
                    (AbstractUpgradableBuildingModelObject) object;
            mainCell.setSubtitle(
                    formatter.getFormattedStringFromContext(context, StringIds.buildingEffectFormat, building.getLevel()));
        } else if (object instanceof Knowledge) {
            Knowledge knowledge = (Knowledge) object;
            // A knowledge with a modifier shows that effect; only when it has none does its first
            // enabled object become the subtitle, and with neither the cell's subtitle is left
            // untouched.
            Modifier modifier = knowledge.getModifier(this.gameState.modifiers);
            if (modifier != null) {
                mainCell.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.effectFormat,
                        modifier.getDisplayName(context)));
            } else {
                Pair enables = knowledge.getFirstEnabled();
                if (enables != null) {
                    String enablesText =
                            ((Knowledge.Enables) enables.first).describe(context, (AbstractUpgradeableModelObject) enables.second);
                    mainCell.setSubtitle(formatter.getFormattedStringFromContext(context,
                            StringIds.effectFormat, enablesText));
                }
            }
        }
        // The listener receives the object itself; the fragment's callback uses it to open a
        // detail screen chosen by the object's type.
        mainCell.setOnClickListener((v) -> onObjectClicked(object, v));
    }

    private void onObjectClicked(AbstractUpgradeableModelObject object, View v) {
        this.listener.onResult(object);
    }

    @Override
    protected int headerResId() {
        return StringIds.enablesHeader;
    }

    @Override
    public String sectionName() {
        return "KnowledgeDetailEnabledObjectsSection";
    }
}
