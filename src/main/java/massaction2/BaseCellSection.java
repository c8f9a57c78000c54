package massaction2;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.callback2.FormattedText;
import app.support.DrawableIds;
import app.section.Section;

/**
 * Summary of a mass-action screen: one row for each public habitat type (castle, fortress, city,
 * metropolis) with the number of selected habitats of that type, and a toggle that selects or
 * clears all of them through the selection callback (type, new state). Subclasses put their own
 * rows in front by moving the four row positions and adding to itemCount2.
 */
public abstract class BaseCellSection extends Section {

    private static final PublicHabitat.Type.PublicType[] TYPES = {
            PublicHabitat.Type.PublicType.CASTLE, PublicHabitat.Type.PublicType.FORTRESS,
            PublicHabitat.Type.PublicType.CITY, PublicHabitat.Type.PublicType.METROPOLIS};

    protected final ResourceManager resourceManager = ResourceManager.getInstance();
    protected final List habitats;
    protected final Set selectedIds;
    protected final Set flaggedIds;
    protected final FormattedText selectionCallback;

    protected int firstRowPosition = 0;
    protected int secondRowPosition = 1;
    protected int thirdRowPosition = 2;
    protected int fourthRowPosition = 3;

    protected int castleCount;
    protected int fortressCount;
    protected int cityCount;
    protected int metropolisCount;
    protected boolean allCastles;
    protected boolean allFortresses;
    protected boolean allCities;
    protected boolean allMetropolises;

    /** A screen that only shows the selection sets this: the subclass rows then offer no action. */
    protected boolean readOnly;
    /** Whether the section may be collapsed to its header; a summary that must stay open clears it. */
    protected boolean collapsible = true;
    /** While set, the selection controls of the subclass rows are disabled. */
    protected boolean locked;
    /** Positions of the rows marked selected through selectItem. */
    private final Set<Integer> selectedRows = new HashSet<>();
    /** Compact rows: a subclass row's content is shown without the additional padding. */
    protected boolean compactMode;
    /** Formats the amounts of the subclass rows. */
    protected final AmountFormatter formatter = new AmountFormatter();
    /** When the section was built: the time the amounts of its rows stand for. */
    protected final long currentTime = System.currentTimeMillis();

    protected BaseCellSection(List habitats, Set selectedIds, Set flaggedIds, FormattedText selectionCallback) {
        this.habitats = habitats;
        this.selectedIds = selectedIds;
        this.flaggedIds = flaggedIds;
        this.selectionCallback = selectionCallback;
    }

    /**
     * Counts the selection; called once the subclass has set its fields and row positions.
     */
    protected void initRows() {
        updateSelectionState();
    }

    /**
     * Counts the selected habitats of each type; a type is fully selected when it has habitats
     * and all of them are selected.
     */
    protected void updateSelectionState() {
        int[] counts = new int[TYPES.length];
        boolean[] all = {true, true, true, true};
        for (Object item : habitats) {
            PublicHabitat habitat = (PublicHabitat) item;
            int index = indexOf(habitat.getPublicType());
            if (index < 0) {
                continue;
            }
            if (selectedIds.contains(habitat.getId2())) {
                counts[index]++;
            } else {
                all[index] = false;
            }
        }
        castleCount = counts[0];
        fortressCount = counts[1];
        cityCount = counts[2];
        metropolisCount = counts[3];
        allCastles = all[0] && castleCount > 0;
        allFortresses = all[1] && fortressCount > 0;
        allCities = all[2] && cityCount > 0;
        allMetropolises = all[3] && metropolisCount > 0;
    }

    private static int indexOf(PublicHabitat.Type.PublicType type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private int typeIndexAt(int position) {
        if (position == firstRowPosition) {
            return 0;
        } else if (position == secondRowPosition) {
            return 1;
        } else if (position == thirdRowPosition) {
            return 2;
        } else if (position == fourthRowPosition) {
            return 3;
        }
        return -1;
    }

    @Override
    public int itemCount2() {
        return TYPES.length;
    }

    @Override
    public Object getItem(int position) {
        int index = typeIndexAt(position);
        return index < 0 ? NO_HEADER : TYPES[index];
    }

    @Override
    public Class cellClass(int position) {
        return typeIndexAt(position) < 0 ? getCellClass(position) : MainCell.class;
    }

    /**
     * Accessory image of a subclass row: the arrow that tells the row opens a picker.
     */
    protected int getImageRes(int position) {
        return DrawableIds.arrowRight;
    }

    /**
     * Whether a subclass row shows its content: the rows the section holds do.
     */
    protected boolean isRowVisible(int position) {
        return position >= 0 && position < itemCount2();
    }

    @Override
    protected void selectItem(int position) {
        super.selectItem(position);
        selectedRows.add(position);
    }

    @Override
    public void unselectItem(int position) {
        super.unselectItem(position);
        selectedRows.remove(position);
    }

    /** Whether the row at the position is marked selected. */
    protected boolean isSelected(int position) {
        return selectedRows.contains(position);
    }

    /**
     * Amount text of the summary rows: the number with the locale's grouping separator.
     */
    protected final class AmountFormatter {
        public String formatAmount(int amount, long time) {
            return resourceManager.formatNumberWithSeparator(amount);
        }
    }

    /**
     * Cell class of a subclass's own rows.
     */
    protected Class getCellClass(int position) {
        return MainCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        int index = typeIndexAt(position);
        if (index < 0) {
            return;
        }
        PublicHabitat.Type.PublicType type = TYPES[index];
        int count = new int[]{castleCount, fortressCount, cityCount, metropolisCount}[index];
        boolean all = new boolean[]{allCastles, allFortresses, allCities, allMetropolises}[index];
        MainCell row = (MainCell) cell;
        row.setImageRes(type.res.getIcon());
        row.setTitleRes(context, type.res.getDisplayText());
        row.setSubtitle(resourceManager.formatNumberWithSeparator(count));
        row.setRadio(all, () -> selectionCallback.accept(type, !all));
    }
}
