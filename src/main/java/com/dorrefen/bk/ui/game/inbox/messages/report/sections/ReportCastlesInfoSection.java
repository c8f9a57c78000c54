/*
 * Builds a report section listing the source and destination habitats, each under a header row and
 * optionally followed by a region row, with an optional row of buttons at the end. The constructor
 * fixes the row list once through buildCells. Each position-based call then maps a position to a
 * CellType from that list, and each CellType supplies the cell class, the binding and the click
 * handling for its row. The region flags are set in buildCells and read during binding, so rows
 * must be built before any cell is bound; the constructor does this first.
 */
package com.dorrefen.bk.ui.game.inbox.messages.report.sections;

import android.content.Context;

import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.support.DrawableIds;
import app.support.StringIds;

import game.text.StringUtils;

import ui.cells.ToolbarCell;

import java.util.LinkedList;
import java.util.List;

/**
 * Handles the display of source and destination cells for the report, optionally followed by buttons.
 **/
public class ReportCastlesInfoSection extends Section {

    private final PublicHabitat source;

    private final PublicHabitat destination;

    private final Action primaryAction;

    private final Action secondaryAction;

    /**
     * False gives a single button bound to primaryAction; true gives two buttons, the extra one
     * carrying secondaryAction.
     */
    private final boolean dualButtons;

    /**
     * Called with the clicked habitat from both the source row and the destination row.
     */
    private final ResultCallback<PublicHabitat> sourceListener;

    /**
     * Called with a region id from both region rows.
     */
    private final ResultCallback<Integer> destinationRegionListener;

    /**
     * Read only in buildCells, when deciding whether the button row is shown.
     */
    private final boolean allowButtons;

    /**
     * Row order of the section: a row's position is its index here, and every position-based call
     * reads this list.
     */
    private final List<CellType> cellTypes = new LinkedList<>();

    /**
     * Set once in buildCells; true only when a region row follows the source row, and passed to
     * the source cell's binding.
     */
    private boolean sourceHasRegion = false;

    private boolean destinationHasRegion = false;


    /**
     * isFromInbox is used only while building rows and is not kept. Rows are built first, then
     * handleClick is registered as the selection listener.
     */
    public ReportCastlesInfoSection(final boolean isFromInbox,
                                    final PublicHabitat source,
                                    final PublicHabitat destination,
                                    final boolean allowButtons,
                                    final ResultCallback<PublicHabitat> sourceListener,
                                    Action primaryAction,
                                    boolean dualButtons,
                                    Action secondaryAction,
                                    final ResultCallback<Integer> destinationRegionListener) {
        this.source = source;
        this.destination = destination;
        this.primaryAction = primaryAction;
        this.dualButtons = dualButtons;
        this.secondaryAction = secondaryAction;
        this.sourceListener = sourceListener;
        this.destinationRegionListener = destinationRegionListener;
        this.allowButtons = allowButtons;
        buildCells(isFromInbox);
        setSelectionListener(this::handleClick);
    }

    @Override
    public String sectionName() {
        return "ReportCastlesInfoSection";
    }

    /**
     * These static accessors give the CellType constants read access to a section's fields.
     */
    static Action getSecondaryAction(ReportCastlesInfoSection section) {
        return section.secondaryAction;
    }

    static PublicHabitat getDestination(ReportCastlesInfoSection section) {
        return section.destination;
    }

    static ResultCallback<PublicHabitat> getSourceListener(ReportCastlesInfoSection section) {
        return section.sourceListener;
    }

    static boolean isDestinationHasRegion(ReportCastlesInfoSection section) {
        return section.destinationHasRegion;
    }

    static boolean isDualButtons(ReportCastlesInfoSection section) {
        return section.dualButtons;
    }

    static boolean isSourceHasRegion(ReportCastlesInfoSection section) {
        return section.sourceHasRegion;
    }

    static Action getPrimaryAction(ReportCastlesInfoSection section) {
        return section.primaryAction;
    }

    static ResultCallback<Integer> getDestinationRegionListener(ReportCastlesInfoSection section) {
        return section.destinationRegionListener;
    }

    static PublicHabitat getSource(ReportCastlesInfoSection section) {
        return section.source;
    }

    /**
     * Each constant is one kind of row: it names its cell class, binds the cell and may react to
     * clicks. The header rows and the button row keep the default click, which does nothing.
     */
    private enum CellType {
        SOURCE_HEADER() {
            @Override
            protected void bindCell(ICell cell, Context context, ReportCastlesInfoSection section) {
                ((ToolbarCell) cell).setTitleRes(StringIds.Eo);
            }

            @Override
            protected Class getCellClass() {
                return ToolbarCell.class;
            }
        },
        SOURCE() {
            protected void bindCell(ICell cell, Context context, ReportCastlesInfoSection section) {
                // buildCells adds this row only for a non-null source, so this check only guards
                // the binding.
                if (getSource(section) != null) {
                    bindHabitatCell(getSource(section), cell, context, isSourceHasRegion(section));
                }
            }

            @Override
            protected void handleClick(ReportCastlesInfoSection section) {
                // Without a listener the click is ignored.
                if (getSourceListener(section) != null) {
                    getSourceListener(section).accept(getSource(section));
                }
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }
        },
        SOURCE_REGION() {
            @Override
            protected void bindCell(ICell cell, Context context, ReportCastlesInfoSection section) {
                if (getSource(section) != null) {
                    bindRegionCell(getSource(section), cell, context);
                }
            }

            @Override
            protected void handleClick(ReportCastlesInfoSection section) {
                // The source's region id goes to destinationRegionListener, the same listener the
                // destination region row uses.
                if (getSource(section) != null) {
                    getDestinationRegionListener(section).accept(getSource(section).getRegionId());
                }
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }
        },
        DESTINATION_HEADER() {
            @Override
            protected void bindCell(ICell cell, Context context, ReportCastlesInfoSection section) {
                ((ToolbarCell) cell).setTitleRes(StringIds.Yp);
            }

            @Override
            protected Class getCellClass() {
                return ToolbarCell.class;
            }
        },
        DESTINATION() {
            @Override
            protected void bindCell(ICell cell, Context context, ReportCastlesInfoSection section) {
                if (getDestination(section) != null) {
                    bindHabitatCell(getDestination(section), cell, context, isDestinationHasRegion(section));
                }
            }

            @Override
            protected void handleClick(ReportCastlesInfoSection section) {
                // The destination row also reports through sourceListener, passing the destination
                // habitat.
                if (getSourceListener(section) != null) {
                    getSourceListener(section).accept(getDestination(section));
                }
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }
        },
        DESTINATION_REGION() {
            @Override
            protected void bindCell(ICell cell, Context context, ReportCastlesInfoSection section) {
                if (getDestination(section) != null) {
                    bindRegionCell(getDestination(section), cell, context);
                }
            }

            @Override
            protected void handleClick(ReportCastlesInfoSection section) {
                if (getDestination(section) != null) {
                    getDestinationRegionListener(section).accept(getDestination(section).getRegionId());
                }
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }
        },
        BUTTONS() {
            @Override
            protected void bindCell(ICell cell, Context context, ReportCastlesInfoSection section) {
                ButtonsCell buttonCell = (ButtonsCell) cell;

                // Single mode adds one button with primaryAction; dual mode sets a two-item array
                // of buttons instead.
                if (!isDualButtons(section)) {
                    buttonCell.addButton(new ButtonsCell.ButtonItem(context, StringIds.xk).setAction(getPrimaryAction(section)));
                } else {
                    ButtonsCell.ButtonItem button = new ButtonsCell.ButtonItem(context, StringIds.Um)
                            .setAction(getPrimaryAction(section));
                    ButtonsCell.ButtonItem secondButton = new ButtonsCell.ButtonItem(context, StringIds.Q5)
                            .setAction(getSecondaryAction(section));
                    // The array order puts the secondaryAction button first and the primaryAction
                    // button second.
                    buttonCell.setButtons(new ButtonsCell.ButtonItem[]{secondButton, button});
                }
            }

            @Override
            protected Class getCellClass() {
                return ButtonsCell.class;
            }
        };

        protected abstract void bindCell(ICell cell, Context context, ReportCastlesInfoSection section);

        protected abstract Class getCellClass();

        /**
         * Default click handling does nothing.
         */
        protected void handleClick(ReportCastlesInfoSection section) {

        }

        /**
         * Fills a MainCell with the localized name as title, the formatted points as subtitle and
         * the icon of the habitat's public type. hasRegion is passed to setContentVisible as its
         * first flag.
         */
        private static void bindHabitat(final PublicHabitat habitat, ICell cell, Context context, boolean hasRegion) {
            MainCell mainCell = (MainCell) cell;
            mainCell.setTitle(habitat.getLocalizedName(context));

            int points = habitat.getPoints();
            // With zero points setSubtitle is not called at all, and no points string is
            // formatted.
            if (points != 0) {
                String points_to = ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.lu, points);
                mainCell.setSubtitle(points_to);
            }
            mainCell.setImageRes(habitat.getPublicType().res.iconRes());
            mainCell.setContentVisible(hasRegion, false);
        }

        private static void bindRegion(final PublicHabitat habitat, ICell cell, Context context) {
            MainCell section = (MainCell) cell;


            // A null short name or description becomes an empty string rather than being passed
            // through.
            String shortName = habitat.getShortName();
            section.setTitle(shortName != null ? shortName : "");

            String description = habitat.getDescription();
            description = description != null ? description : "";
            section.setSubtitle(description);

            // Every region row uses this same icon; the right image comes from DiplomacyUtils for
            // the habitat's slot count.
            int resId = DrawableIds.G6;
            section.setImageRes(resId);
            section.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(habitat.getSlotCount()));

            // Both flags are false here, unlike habitat rows, whose first flag follows hasRegion.
            section.setContentVisible(false, false);
        }

        /**
         * Package-level entry points that the constants call; they forward to the private binders.
         */
        static void bindRegionCell(final PublicHabitat habitat, ICell cell, Context context) {
            bindRegion(habitat, cell, context);
        }

        static void bindHabitatCell(final PublicHabitat habitat, ICell cell, Context context, final boolean hasRegion) {
            bindHabitat(habitat, cell, context, hasRegion);
        }
    }

    /**
     * Appends rows in a fixed order: source header, source, optional source region, then the same
     * three for the destination, then optionally the buttons. Example: with both habitats present,
     * the region feature off and not from the inbox, this gives five rows: SOURCE_HEADER, SOURCE,
     * DESTINATION_HEADER, DESTINATION, BUTTONS.
     */
    private void buildCells(boolean isFromInbox) {
        GameSession2 appConfig = GameSession2.getInstance();
        // A region row needs both this feature flag from the session's default values and a
        // non-null short name.
        final boolean showRegion = appConfig.getDefaultValues().featureRegionInfoOnReport;

        if (source != null) {
            cellTypes.add(CellType.SOURCE_HEADER);
            cellTypes.add(CellType.SOURCE);

            // Stored on the section because SOURCE binding reads it later to set its first content
            // flag.
            sourceHasRegion = showRegion && source.getShortName() != null;

            if (sourceHasRegion) {
                cellTypes.add(CellType.SOURCE_REGION);
            }
        }

        if (destination != null) {
            cellTypes.add(CellType.DESTINATION_HEADER);
            cellTypes.add(CellType.DESTINATION);

            destinationHasRegion = showRegion && destination.getShortName() != null;

            if (destinationHasRegion) {
                cellTypes.add(CellType.DESTINATION_REGION);
            }
        }

        boolean showButtons = destination != null || !allowButtons;

        // From the inbox the button row is never added, whatever showButtons holds.
        if (!isFromInbox && showButtons) {
            cellTypes.add(CellType.BUTTONS);
        }
    }

    /**
     * Returns a value for each row: the habitat itself for habitat rows, the short name and slot
     * count formatted by formatPath2 for region rows, the title string id for headers, and
     * Section.NO_HEADER for the button row.
     */
    @Override
    public Object getItem(int position) {

        Object headerTitle = "";
        CellType cellType = cellTypes.get(position);
        switch (cellType) {
            case SOURCE_REGION: {
                // Falls back to an empty name and zero slots when source is null, although this
                // row exists only for a non-null source.
                String sourceName = source != null ? source.getShortName() : "";
                headerTitle = StringUtils.formatPath2(sourceName, source != null ? source.getSlotCount() : 0);
                break;
            }
            case SOURCE: {
                headerTitle = source;
                break;
            }
            case DESTINATION: {
                headerTitle = destination;
                break;
            }
            case DESTINATION_REGION: {
                String sourceName = destination != null ? destination.getShortName() : "";
                headerTitle = StringUtils.formatPath2(sourceName, destination != null ? destination.getSlotCount() : 0);
                break;
            }
            case DESTINATION_HEADER: {
                headerTitle = StringIds.Yp;
                break;
            }
            case SOURCE_HEADER: {
                headerTitle = StringIds.Eo;
                break;
            }
            case BUTTONS: {
                headerTitle = Section.NO_HEADER;
                break;
            }
            // Every current constant has a case, so this is reached only if a new CellType is
            // added without one.
            default: {
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
            }
        }

        return headerTitle;
    }

    @Override
    public Class cellClass(int position) {
        // Each row type names its own cell class.
        return cellTypes.get(position).getCellClass();
    }

    @Override
    public int itemCount2() {
        // One item for each built row.
        return cellTypes.size();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        CellType cellType = cellTypes.get(position);
        // The row's CellType does the binding, with this section passed in so it can read the
        // section's state.
        cellType.bindCell(cell, context, this);
    }

    /**
     * Registered as the selection listener in the constructor; it forwards the click to the
     * CellType at that position.
     */
    private void handleClick(int position) {
        CellType cellType = cellTypes.get(position);
        cellType.handleClick(this);
    }
}
