/*
 * Lists modifiers under a modifiers header, each row showing the modifier's display name and
 * image; elements must be Modifier objects because bindCell casts them.
 */
package knowledge.detail;

import android.content.Context;

import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

public final class ModifierSection extends Section {
    private final List modifiers;

    /**
     * Package-private constructor; the fragment builds this section only for a non-empty list.
     */
    ModifierSection(List modifiers) {
        this.modifiers = modifiers;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        // True for every row but the last, as in the other sections of this screen.
        mainCell.setContentVisible(position < modifiers.size() - 1, true);
        Modifier modifier = (Modifier) this.modifiers.get(position);
        mainCell.setTitle(modifier.getDisplayName(context));
        mainCell.setImageRes(modifier.getImageRes());
    }

    @Override
    public Object getItem(int position) {
        return modifiers.get(position);
    }

    @Override
    public int itemCount2() {
        return modifiers.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    protected int headerResId() {
        return StringIds.modifiersHeader;
    }

    @Override
    public String sectionName() {
        return "KnowledgeDetailModifierSection";
    }
}
