/*
 * Lists the knowledge a knowledge requires, marking each one the habitat does not yet have with
 * the INVALID text type. Each row's subtitle is the required knowledge's modifier effect, or else
 * the description of its first enabled object. Selecting a row passes that Knowledge to the
 * callback, which the fragment uses to open its detail.
 */
package knowledge.detail;

import android.content.Context;
import android.util.Pair;

import app.model.collections.GameModel;
import app.section.Section;
import app.support.StringIds;

import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

public class RequirementsSection extends Section {
    /**
     * Elements are cast to Knowledge both in bindCell and on selection.
     */
    private final List knowledges;
    /**
     * Must be non-null, since bindCell calls hasKnowledge on it for each row; the fragment only
     * builds this section when it has a habitat.
     */
    private final OwnedHabitat habitat;
    private final ResourceManager formatter = ResourceManager.getInstance();
    private final GameModel gameState = GameSession2.getInstance().getGameState();

    public RequirementsSection(List knowledges, OwnedHabitat habitat, ResultCallback resultCallback) {
        this.habitat = habitat;
        this.knowledges = knowledges;
        // Selection goes through the section's index-based listener rather than a per-cell click
        // listener; the index is the same position getItem uses.
        this.setSelectionListener(index -> selectKnowledge(resultCallback, this.knowledges, index));
    }

    private static void selectKnowledge(ResultCallback resultCallback, List requiredKnowledges,
                                        int index) {
        Knowledge requiredKnowledge = (Knowledge) requiredKnowledges.get(index);
        resultCallback.onResult(requiredKnowledge);
    }

    @Override
    public Object getItem(int position) {
        return knowledges.get(position);
    }

    @Override
    public int itemCount2() {
        return knowledges.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        Knowledge requiredKnowledge = (Knowledge) knowledges.get(position);
        MainCell mainCell = (MainCell) cell;
        mainCell.setContentVisible(position < knowledges.size() - 1, true);
        String knowledgeName = requiredKnowledge.getName(context);
        ICell.TextType textType =
                this.habitat.hasKnowledge(requiredKnowledge) ? null : ICell.TextType.INVALID;
        mainCell.setTitle(knowledgeName, textType);
        mainCell.setImageWithDesc(requiredKnowledge.getIconRes(), knowledgeName);
        // Modifiers come from the game state read once when the section was constructed.
        Modifier modifier = requiredKnowledge.getModifier(this.gameState.modifiers);
        if (modifier != null) {
            mainCell.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.effectFormat,
                    modifier.getDisplayName(context)));
        } else {
            Pair enables = requiredKnowledge.getFirstEnabled();
            // With neither a modifier nor an enabled object, no subtitle is set.
            if (enables != null) {
                String enablesText =
                        ((Knowledge.Enables) enables.first).describe(context, (AbstractUpgradeableModelObject) enables.second);
                mainCell.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.effectFormat,
                        enablesText));
            }
        }
    }

    @Override
    protected int headerResId() {
        return StringIds.requirementsHeader;
    }

    @Override
    public String sectionName() {
        return "KnowledgeDetailRequirementsSection";
    }
}
