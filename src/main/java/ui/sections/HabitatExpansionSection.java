/*
 * Lists a habitat followed by its fortress expansions, with an optional trailing row showing how
 * many expansions remain. Position 0 is the habitat, and positions 1 to n map to expansions at
 * position - 1. Position n + 1 is the remaining-count row, present only when comparableValue is
 * positive. Picking a row passes the habitat or expansion to onPicked. The per-expansion button
 * passes the expansion to onSelect and is shown only when needsUpgrade holds.
 */
package ui.sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.compare.ComparableItems;
import app.errors.BooleanUtils;
import app.model.collections.SortedUpgradeList;
import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import app.support.DrawableIds;
import app.support.StringIds;

import java.util.Collections;
import java.util.List;

public final class HabitatExpansionSection extends Section {
    private final ResultCallback onSelect;
    private final List<PublicHabitat> habitats;

    private final ResourceManager formatter = ResourceManager.getInstance();

    /**
     * Fixed at construction. It decides whether expansion rows get the select button.
     */
    private final boolean needsUpgrade;

    private final OwnedHabitat habitat;

    /**
     * Position of the remaining-count row, one past the last expansion. Example: with two
     * expansions it is 3.
     */
    private final int comparableIndex;
    private final int comparableValue;

    private HabitatExpansionSection(OwnedHabitat habitat, int comparableValue, boolean reverse, ResultCallback onPicked, ResultCallback onSelect) {
        SortedUpgradeList habitatUpgrades = GameSession2.getInstance().getGameState().habitatUpgrades;
        this.habitat = habitat;
        this.onSelect = onSelect;
        //construction job that is currently active
        ConstructionJob upgradeJob = habitat.findActiveUpgradeOrder(habitatUpgrades);
        //the upgrade type the current habitat is capable of
        HabitatUpgrade currentHabitatUpgrade = (HabitatUpgrade) habitatUpgrades.findByIdentifier(habitat.getPublicType().res.getExpansionName());
        //expansions can be picked unless the active job is already this habitat's upgrade
        needsUpgrade = upgradeJob == null || currentHabitatUpgrade == null || upgradeJob.getTypeId() != currentHabitatUpgrade.primaryKey;

        habitats = habitat.getFortressExpansions().toList();
        if (reverse) {
            // Reverses the list returned by toList in place, so the expansion numbers in subtitles
            // follow the reversed order.
            Collections.reverse(habitats);
        }

        this.comparableValue = comparableValue;
        this.comparableIndex = habitats.size() + 1;

        setSelectionListener(index -> onHabitatPicked(onPicked, index));
    }

    public static HabitatExpansionSection create(OwnedHabitat habitat, int comparableValue, boolean reverse, ResultCallback onPicked, ResultCallback onSelect) {
        // Non-expandable habitat types get no section, so callers must handle a null result.
        if (habitat.getType().isExpandable()) {
            return new HabitatExpansionSection(habitat, comparableValue, reverse, onPicked, onSelect);
        } else {
            return null;
        }
    }

    private void onHabitatPicked(ResultCallback onPicked, int index) {
        // Position 0, and any position when there are no expansions, resolves to the habitat
        // itself.
        if (index > 0 && !habitats.isEmpty()) {
            onPicked.accept(habitats.get(index-1));
        } else {
            onPicked.accept(habitat);
        }
    }

    @Override
    public void bindCell(ICell cell,
                         final int index,
                         Context context) {
        MainCell c = (MainCell)cell;
        if (index == 0) {
            String fortType;
            int fortTypeRes = habitat.getPublicType().res.nameRes();
            // A name resource of 0 gives an empty subtitle.
            fortType = fortTypeRes != 0 ? formatter.getStringFromContext(context, fortTypeRes) : "";
            c.setImageRes(habitat.getPublicType().res.headerImageRes());
            c.setSubtitle(fortType);
            c.setTitle(habitat.getDisplayName());
        } else if (index <= habitats.size()) {
            final PublicHabitat expansion = habitats.get(index - 1);
            if (expansion != null) {
                c.setImageRes(expansion.getPublicType().res.headerImageRes());
                // The row position doubles as the 1-based expansion number.
                c.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.expansion_number, index));
                c.setTitle(expansion.getDisplayName());
                if (needsUpgrade) {
                    c.setImageButton(DrawableIds.ic_select_expansion, formatter.getStringFromContext(context, StringIds.select_expansion), () -> onSelectHabitat(expansion));
                }
            }
        } else if (comparableValue > 0 && index == comparableIndex) {
            // Without a context the row shows an empty string.
            c.setSubtitleMulti(context != null ? context.getString(com.dorrefen.bk.R.string.habitat_expansions_remaining, comparableValue) : "");
        }
        // The first flag is false only on the final row, and the second is false from the last
        // expansion onward. Example: two expansions and a positive comparableValue give four rows.
        // The flags are (true, true) for rows 0 and 1, (true, false) for row 2 and (false, false)
        // for row 3.
        c.setContentVisible(index < itemCount2() - 1, index < comparableIndex - 1);
    }

    @Override
    public Object getItem(int index) {
        if (index == 0) {
            return ComparableItems.formatPath2(habitat.getPublicType().res.nameRes(), habitat.getDisplayName());
        }
        if (index <= habitats.size()) {
            return ComparableItems.formatPath2(habitats.get(index - 1).getDisplayName(), index);
        } else if (comparableValue > 0 && index == comparableIndex) {
            return ComparableItems.formatPath2(com.dorrefen.bk.R.string.habitat_expansions_remaining, comparableValue);
        }
        // Any position not covered above throws, including the remaining-count position when
        // comparableValue is not positive.
        throw new DumbDeveloperException("You have to add comparable item for cell position " + index);
    }


    private void onSelectHabitat(PublicHabitat expansion1) {
        onSelect.accept(expansion1);
    }

    @Override
    protected int headerResId() {
        return habitat.getPublicType().res.pluralNameRes();
    }

    @Override
    public int itemCount2() {
        // Example: three expansions and comparableValue 5 give 3 + 1 + 1 = 5 rows. With
        // comparableValue 0 the count is 4.
        return habitats.size() + BooleanUtils.toInt(comparableValue > 0) + 1;
    }

    @Override
    protected boolean isItemSelectable(int index) {
        // Excludes the remaining-count row, so only the habitat and its expansions can be picked.
        return index <= habitats.size();
    }

    @Override
    public Class cellClass(int index) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "HabitatExpansionSection";
    }
}
