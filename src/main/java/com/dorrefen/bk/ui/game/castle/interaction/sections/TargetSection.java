/*
 * Builds a list section for a single habitat. The constructor records the habitat, optional
 * resources, message and warning flag, then rebuildCells fixes an ordered list of row kinds. Every
 * adapter call (count, cell class, binding, item) looks up the row kind at the given position and
 * delegates to a CellType constant. That constant reads the section's fields to fill the cell.
 * Selecting the habitat row passes the habitat to the callback given to the constructor.
 */
package com.dorrefen.bk.ui.game.castle.interaction.sections;

import android.content.Context;
import android.text.TextUtils;

import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.model.collections.GameResourceList;

import app.support.StringIds;

import game.text.TextFormats;

import ui.cells.ResourceCell;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Implementation of section that displays all information for one habitat */
public class TargetSection extends Section {
    /**
     * Taken from the session's game state when the section is built. The resources row uses it to
     * look up each resource type's icon.
     */
    private final GameResourceList gameResources = GameSession2.getInstance().getGameState().resources;

    /**
     * Row kinds in display order; a row's index here is its adapter position. CELL_TARGET is
     * always first.
     */
    private final List cellTypes = new LinkedList<>();

    private final PublicHabitat habitat;
    private final Action icon;
    private final String message;
    /**
     * True only when the message is neither null nor empty, as decided by TextUtils.isEmpty.
     */
    private final boolean hasMessage;
    /**
     * Boxed flag; null is treated as false everywhere it is read.
     */
    private final Boolean warning;
    private final HabitatResourceMap resources;
    /**
     * True only for a non-null map with at least one entry, so an empty map adds no resources row.
     */
    private final boolean hasResources;
    private int tag;

    /**
     * Passes null resources, so the section never gets a resources row.
     */
    public TargetSection(PublicHabitat habitat, int tag, String message, Boolean warning, Action icon, ResultCallback habitatResultCallback) {
        this(habitat, tag, null, message, warning, icon, habitatResultCallback);
    }

    public TargetSection(PublicHabitat habitat, int tag, HabitatResourceMap resources, String message, Boolean warning, Action icon, ResultCallback habitatResultCallback) {

        this.habitat = habitat;
        this.tag = tag;
        this.message = message;
        this.hasMessage = !TextUtils.isEmpty(message);
        this.hasResources = resources != null && resources.size() > 0;
        this.resources = resources;
        this.warning = warning;
        this.icon = icon;
        // Must run after the fields above are set, because the row list is derived from
        // hasResources, hasMessage and warning.
        rebuildCells();
        // The position is handed on, but notifyHabitatSelected ignores it and always reports this
        // section's habitat.
        this.setSelectionListener(position -> notifyHabitatSelected(habitatResultCallback, habitat, position));
    }

    private static void notifyHabitatSelected(ResultCallback habitatResultCallback, PublicHabitat item, int position) {
        habitatResultCallback.onResult(item);
    }

    @Override
    protected int headerResId() {
        // The tag given to the constructor is used directly as the header resource id.
        return tag;
    }

    @Override
    public int itemCount2() {
        return cellTypes.size();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ((CellType) cellTypes.get(position)).bind(cell, context, message, this);
    }

    @Override
    public Class cellClass(int position) {
        return ((CellType) cellTypes.get(position)).getCellClass();
    }

    @Override
    public Object getItem(int p1) {
        // Each row kind yields its own item; the warning row yields Section.NO_HEADER. A row kind
        // without a case here falls to the default and throws.
        switch ((CellType) cellTypes.get(p1)) {
            case CELL_TARGET:
                return habitat;
            case CELL_MESSAGE:
                return message;
            case CELL_WARNING:
                return Section.NO_HEADER;
            case CELL_RESOURCES:
                return resources;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + p1);
        }
    }

    private void rebuildCells() {
        cellTypes.clear();

        // Rows are appended in a fixed order. For example, resources with two entries, an empty
        // message and warning TRUE give [TARGET, RESOURCES, WARNING].
        cellTypes.add(CellType.CELL_TARGET);
        if (hasResources) {
            cellTypes.add(CellType.CELL_RESOURCES);
        }
        if (hasMessage) {
            cellTypes.add(CellType.CELL_MESSAGE);
        }
        if (warning != null && warning) {
            cellTypes.add(CellType.CELL_WARNING);
        }

    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only the habitat row can be selected, which works because CELL_TARGET is always at
        // position 0.
        return position == 0;
    }

    @Override
    public String sectionName() {
        return "TargetSection";
    }

    // Resource type 4 is not shown in the resource cell
    private boolean checkResource(int position) {
        // The argument is a resource type id taken from the map key, not a row position.
        return position != 4;
    }

    private enum CellType {

        CELL_TARGET {
            @Override
            protected void bind(ICell cell, Context context, String message, TargetSection section) {
                MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(section.habitat.getPublicType().res.headerImageRes());
                mainCell.setTitle(section.habitat.getDisplayName());
                ResourceManager resourceManager = ResourceManager.getInstance();
                String points = resourceManager.formatNumberWithSeparator(section.habitat.getPoints());
                mainCell.setSubtitle(points);
                mainCell.setDefaultButton(section.icon);
                // showInstead is true when a message or warning row follows. Traced: resources
                // present gives (true, true); no resources but a message gives (true, false);
                // nothing extra gives (false, true).
                boolean showInstead = section.hasMessage || (section.warning != null && section.warning);
                mainCell.setContentVisible(section.hasResources || showInstead, section.hasResources || !showInstead);
            }
        },
        CELL_MESSAGE {
            @Override
            protected void bind(ICell cell, Context context, String message, TargetSection section) {
                // Repeats the condition that rebuildCells used to add this row.
                if (section.hasMessage) {
                    MainCell mainCell = (MainCell) cell;
                    mainCell.setSubtitleMulti(message);
                    // The first flag is true only when a warning row comes after the message.
                    mainCell.setContentVisible(section.warning != null && section.warning, false);
                }
            }
        },
        CELL_WARNING {
            @Override
            protected void bind(ICell cell, Context context, String message, TargetSection section) {
                MainCell mainCell = (MainCell) cell;
                mainCell.setSubtitleRes(context, StringIds.targetWarning);
                // The warning row is always last, so both flags are false.
                mainCell.setContentVisible(false, false);
            }
        },
        CELL_RESOURCES {
            @Override
            protected void bind(ICell cell, Context context, String message, TargetSection section) {
                List<BkValuesView> valuesViewList = new ArrayList<>();
                // Walks the map by index, using each key as a type id. Null resources and type 4
                // are skipped.
                for (int i = 0; i < section.resources.size(); i++) {
                    int typeId = section.resources.getKeyAt(i);
                    Resource resource = section.resources.getResource(typeId);
                    if (resource == null || !section.checkResource(typeId)) {
                        continue;
                    }

                    GameResource gameResource = (GameResource) section.gameResources.findById(resource.getType());
                    if (gameResource == null) {
                        // Every shown resource type must exist in the game state's resource list;
                        // a missing one aborts the bind.
                        throw new IllegalStateException("Resource of habitat with id #" + resource.getType()
                                + " must have gameResource");
                    }

                    valuesViewList.add(
                            new BkValuesView.ValueItem()
                                    .setText2(TextFormats.formatRange(resource.getAmount(), resource.getCapacity(), true))
                                    .setLevelIcon(resource.getLevelIconCompact())
                                    .setIcon2(gameResource.getIconId())
                                    .inflateView(context)
                    );
                }

                ResourceCell resourceCell = (ResourceCell) cell;
                // When every entry was skipped, setValues is not called and the cell's values are
                // left unchanged.
                if (!valuesViewList.isEmpty()) {
                    resourceCell.setValues(valuesViewList.toArray(new BkValuesView[0]));
                }
                boolean showInstead = section.hasMessage || (section.warning != null && section.warning);
                // The first flag is true when a message or warning row follows the resources row.
                resourceCell.setContentVisible(showInstead, false);
            }

            @Override
            protected Class getCellClass() {
                return ResourceCell.class;
            }
        };

        protected abstract void bind(ICell cell, Context context, String message, TargetSection section);

        /**
         * Default cell class; CELL_RESOURCES is the only constant that overrides it.
         */
        protected Class getCellClass() {
            return MainCell.class;
        }
    }
}
