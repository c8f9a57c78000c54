/*
 * Turns one public habitat into a list section of rows, with a header menu for messaging,
 * highlighting and copying links. The constructor works out the alliance-request flags from the
 * castle and the reservation relation, then builds the row list once. Every Section callback looks
 * up a row by its position in that list: item count, cell class, binding, whether a row can be
 * selected, and the click action. The header menu is built lazily through headerCell. prepareMenu
 * keeps the Menu so that a later highlight result can update its check mark. The three factories
 * differ only in the compact flag and in which arguments they force to null.
 */
package app.habitat.info;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import dialog.DialogArgs;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.habitat.HabitatResources;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.main.heroes.details.ActiveLordSkill;
import com.dorrefen.bk.ui.main.heroes.details.ActiveSomewhereElseSkill;
import com.dorrefen.bk.ui.main.heroes.details.CoolDownLordSkill;
import com.dorrefen.bk.ui.main.heroes.details.CoolDownSomewhereElseSkill;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import habitat.state.HighlightedHabitats;
import regions.RegionViewModel;
import ui.cells.ResourceCell;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public final class HabitatInfoSection extends Section {

    private final PublicHabitat habitat;
    /**
     * Taken once from habitat.getCurrentPlayer() in the constructor. The rows use this copy, but
     * AllianceRow.bind and prepareMenu read habitat.getCurrentPlayer() again.
     */
    private final Player player;
    @Nullable
    private final Hero hero;
    @Nullable
    private final RegionCountry regionCountry;
    @Nullable
    private final LordSkillState heroDetailsNavigation;
    @Nullable
    private final RegionViewModel ownerInfo;
    @Nullable
    private final Player2 castle;
    @Nullable
    private final ReservationEntry habitatRelation;
    @Nullable
    private final ResultCallback onSendMessage;
    @Nullable
    private final ResultCallback onOpenHero;
    @Nullable
    private final ResultCallback onOpenAlliance;
    @Nullable
    private final ResultCallback onOpenPlayer;
    @Nullable
    private final ResultCallback onOpenRegion;
    @Nullable
    private final FormattedText onHighlight;
    @Nullable
    private final Action onHighlightFull;
    @Nullable
    private final FormattedText onHeroAssign;
    @Nullable
    private final ResultCallback onRegionSelect;
    @Nullable
    private final Action onSetCastle;

    /**
     * Used only in headerCell, where it is combined with isEditable and onSendMessage to decide
     * whether the send-message item is visible.
     */
    private final boolean isReadOnly;
    private final boolean isEditable;
    private final HighlightedHabitats highlights;
    /**
     * Fixed at construction. It seeds the menu's check mark, and later changes reach the menu only
     * through setHighlightChecked.
     */
    private final boolean isHighlighted;
    /**
     * When true, buildRows leaves out the button rows and the dates row.
     */
    private final boolean isCompact;
    private final boolean canCopyLinks;
    /**
     * The caller's texts are copied in here. The list stays empty when the caller passes null or
     * an empty list.
     */
    private final List<DialogArgs> extraTexts = new LinkedList<>();
    /**
     * Built once by buildRows. A row's index in this list is the position that every Section
     * callback receives, so the order of adds in buildRows is the order on screen.
     */
    private final List<RowItem> rows = new LinkedList<>();
    private final ResourceManager imageCache = ResourceManager.getInstance();
    /**
     * True only when no reservation is accepted or pending yet. isPending needs one of those, so
     * at most one of the two flags is set.
     */
    private final boolean canRequestAlliance;
    private final boolean isPending;
    /**
     * Read from the game session at construction. buildRows reads featureRegion, and the highlight
     * limit check reads habitatHighlightMaxCount.
     */
    private final DefaultValues defaults;
    @Nullable
    private final Action onRemoveAlliance;
    @Nullable
    private final Action onLeaveAlliance;
    @Nullable
    private final ResultCallback linkActions;
    @Nullable
    private final BkDeviceDate lastActiveDate;
    @Nullable
    private final BkDeviceDate foundedDate;
    private final boolean showDivider;
    /**
     * Stays null until prepareMenu runs. Until then setHighlightChecked does nothing.
     */
    @Nullable
    private Menu optionsMenu;

    private HabitatInfoSection(PublicHabitat habitat,
                               boolean isReadOnly,
                               boolean isEditable,
                               HighlightedHabitats highlights,
                               boolean isCompact,
                               boolean canCopyLinks,
                               @Nullable Player2 castle,
                               @Nullable List<DialogArgs> extraTexts,
                               @Nullable RegionViewModel ownerInfo,
                               @Nullable Hero hero,
                               @Nullable LordSkillState heroDetailsNavigation,
                               @Nullable RegionCountry regionCountry,
                               @Nullable ResultCallback onSendMessage,
                               @Nullable ResultCallback linkActions,
                               @Nullable FormattedText onHighlight,
                               @Nullable Action onHighlightFull,
                               @Nullable ResultCallback onOpenHero,
                               @Nullable ResultCallback onOpenAlliance,
                               @Nullable ResultCallback onOpenPlayer,
                               @Nullable ResultCallback onOpenRegion,
                               @Nullable Action onSetCastle,
                               @Nullable Action onRemoveAlliance,
                               @Nullable Action onLeaveAlliance,
                               @Nullable FormattedText onHeroAssign,
                               @Nullable ResultCallback onRegionSelect,
                               @Nullable ReservationEntry habitatRelation,
                               boolean showDivider,
                               @Nullable BkDeviceDate foundedDate,
                               @Nullable BkDeviceDate lastActiveDate) {
        // Field assignments have to come before buildRows, which reads most of them.
        super();
        this.habitat = habitat;
        this.player = habitat.getCurrentPlayer();
        this.isReadOnly = isReadOnly;
        this.isEditable = isEditable;
        this.highlights = highlights;
        this.canCopyLinks = canCopyLinks;
        // Both the current player and its alliance are dereferenced here, so neither may be null.
        // The habitat counts as highlighted when its owner's alliance is highlighted, or when the
        // habitat itself is.
        this.isHighlighted = highlights.getHighlightedAllianceIds().contains(habitat.getCurrentPlayer().getAlliance().getId())
            || highlights.getHighlightedHabitatIds().contains(habitat.getId2());
        this.castle = castle;
        this.habitatRelation = habitatRelation;
        // The null-or-empty check lets callers pass null for extraTexts.
        if (!ArrayUtils.isEmpty(extraTexts)) {
            this.extraTexts.addAll(extraTexts);
        }
        this.ownerInfo = ownerInfo;
        this.hero = hero;
        this.heroDetailsNavigation = heroDetailsNavigation;
        this.regionCountry = regionCountry;
        this.onSendMessage = onSendMessage;
        this.onRemoveAlliance = onRemoveAlliance;
        this.onLeaveAlliance = onLeaveAlliance;
        this.linkActions = linkActions;
        this.onHighlight = onHighlight;
        this.onHighlightFull = onHighlightFull;
        this.onOpenHero = onOpenHero;
        this.onOpenAlliance = onOpenAlliance;
        this.onOpenPlayer = onOpenPlayer;
        this.onOpenRegion = onOpenRegion;
        this.onSetCastle = onSetCastle;
        // Must be set before buildRows, which reads defaults.featureRegion.
        defaults = GameSession2.getInstance().getDefaultValues();
        this.showDivider = showDivider;
        this.foundedDate = foundedDate;
        this.lastActiveDate = lastActiveDate;
        // Requires a castle that can see reservations, and a relation that is neither accepted nor
        // pending and that targets this castle for diplomacy.
        this.canRequestAlliance = castle != null
            && castle.canSeeReservations()
            && habitatRelation != null && !habitatRelation.isAccepted() && !habitatRelation.isPending()
            && castle.isDiplomacyTargetFor(habitatRelation);
        // Uses the same castle and relation checks as canRequestAlliance, except that the relation
        // must already be accepted or pending.
        this.isPending = castle != null
            && habitatRelation != null && castle.isDiplomacyTargetFor(habitatRelation)
            && (habitatRelation.isAccepted() || habitatRelation.isPending());
        this.isCompact = isCompact;
        this.onHeroAssign = onHeroAssign;
        this.onRegionSelect = onRegionSelect;
        // Runs after the last field assignments above: isCompact, onHeroAssign and onRegionSelect
        // are read in buildRows and would still be unset if this call moved up.
        buildRows();
        // A tap on a selectable row is routed by position to that row's onClick.
        setSelectionListener(this::runRowAction);
    }

    /**
     * Builds the rows in their fixed order. Habitat, owner and alliance always take positions 0 to
     * 2. Then come the optional artifact, region country and hero rows, then either a buttons row
     * or a single-button row, the dates row, the protection notice, and the extra texts.
     */
    private void buildRows() {
        // requestOrLeaveAlliance below is true only when no leave-alliance callback was given.
        boolean alliance = onLeaveAlliance == null;
        boolean requestAlliance = habitatRelation != null && canRequestAlliance;
        boolean leaveAlliance = habitatRelation != null && isPending;
        // The dates row needs both dates; one date alone is not shown.
        boolean hasDates = foundedDate != null && lastActiveDate != null;
        boolean hasTexts = !ArrayUtils.isEmpty(extraTexts);
        // Passed as hideContent to the last of the alliance, artifact, region-country and hero
        // rows, which sits just above the button row.
        boolean requestOrLeaveAlliance = (requestAlliance || leaveAlliance) && alliance;
        // The artifact row exists only when the region feature is on and owner info was given.
        boolean artifact = defaults.featureRegion && ownerInfo != null;
        boolean allianceVisible = regionCountry == null && hero == null;

        rows.add(new HabitatRow());
        rows.add(new OwnerRow());
        // Hidden content applies here only when no artifact, region-country or hero row follows.
        // For example, with regionCountry set, hero null and requestOrLeaveAlliance true, this row
        // gets false and the region-country row gets true. The second flag is hasDates, but only
        // when the region feature is off.
        rows.add(new AllianceRow(!artifact && allianceVisible && requestOrLeaveAlliance, !defaults.featureRegion && hasDates));
        if (artifact)
            rows.add(new ArtifactRow(allianceVisible && requestOrLeaveAlliance, hasDates));
        if (regionCountry != null)
            rows.add(new RegionCountryRow(regionCountry, hero == null && requestOrLeaveAlliance, hasDates, onRegionSelect));
        if (hero != null) {
            rows.add(new HeroRow(hero, requestOrLeaveAlliance, hasDates, onHeroAssign));
        }
        if (!isCompact) {
            // The two flags cannot both be true, so at most one button row is added. The leave
            // variant shows a single button.
            if (requestAlliance) {
                rows.add(new ButtonsRow());
            } else if (leaveAlliance) {
                rows.add(new SingleButtonRow());
            }
        }
        if (!isCompact && hasDates) {
            // Arguments are positional: lastActiveDate fills DatesRow's first date parameter and
            // foundedDate the second. showDivider selects the display order, and hasTexts is the
            // first argument to setContentVisible.
            rows.add(new DatesRow(lastActiveDate, foundedDate, showDivider, hasTexts));
        }
        // Checked once at build time, so the notice stays for the life of this section even after
        // the protection runs out.
        if (habitat.getHeroProtectionEnd() != null && habitat.getHeroProtectionEnd().isInFuture()) {
            rows.add(new TextRow(new DialogArgs(StringIds.heroProtectionNotice)));
        }
        if (hasTexts) {
            // Each extra text becomes its own row after the notice, in list order.
            for (DialogArgs text : extraTexts) {
                rows.add(new TextRow(text));
            }
        }
    }

    /**
     * Returns true when the click is handled as a copy action or as an accepted highlight. The
     * three copy items each send a MenuActions constant to linkActions.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MenuIds.copyAllianceLink) {
            linkActions.onResult(MenuActions.COPY_ALLIANCE_LINK);
            return true;
        } else if (id == MenuIds.copyPlayerLink) {
            linkActions.onResult(MenuActions.COPY_PLAYER_LINK);
            return true;
        } else if (id == MenuIds.copyHabitatLink) {
            linkActions.onResult(MenuActions.COPY_HABITAT_LINK);
            return true;
        } else if (id == MenuIds.highlightHabitat) {
            // The highlight limit is reached and this habitat is not yet among the highlighted ones
            if (highlights.getHighlightedHabitatIds().size() == defaults.habitatHighlightMaxCount && !highlights.getHighlightedHabitatIds().contains(habitat.getId2())) {
                onHighlightFull.call();
                return false;
            }
            // The callback casts its result to Boolean and sets the menu check mark, so the UI
            // follows whatever outcome onHighlight reports.
            onHighlight.accept((ResultCallback) checked -> setHighlightChecked((Boolean) checked), habitat);
            return true;
        } else if (id == MenuIds.sendMessage && onSendMessage != null) {
            // This branch calls onSendMessage and still falls through to return false.
            onSendMessage.onResult(habitat);
        }
        return false;
    }

    /**
     * The isEditable parameter is the combined value from headerCell, not the field of the same
     * name. The menu reference is kept at the end for later check-mark updates.
     */
    private void prepareMenu(boolean isEditable, HabitatResources res, Menu menu) {
        MenuItem sendMessage = menu.findItem(MenuIds.sendMessage);
        MenuItem highlightHabitat = menu.findItem(MenuIds.highlightHabitat);
        sendMessage.setVisible(isEditable);
        sendMessage.setTitle(res.getSendMessageTitle());
        Player player = habitat.getCurrentPlayer();
        boolean hasAlliance = player.isInAlliance();
        // Dereferences the alliance without checking isInAlliance, so getAlliance must return
        // non-null even for a player with no alliance.
        boolean allianceHighlighted = highlights.getHighlightedAllianceIds().contains(player.getAlliance().getId());
        highlightHabitat
            .setChecked(isHighlighted)
            .setTitle(res.getHighlightTitle())
            .setEnabled(!allianceHighlighted);
        if (allianceHighlighted) {
            highlightHabitat.setOnMenuItemClickListener(null);
        }
        menu.findItem(MenuIds.copyHabitatLink).setTitle(res.getCopyHabitatTitle());
        // The player link needs both the caller's permission and player.canShowHabitats(). The
        // alliance link needs the permission and an alliance.
        menu.findItem(MenuIds.copyPlayerLink).setVisible(canCopyLinks && player.canShowHabitats());
        menu.findItem(MenuIds.copyAllianceLink).setVisible(canCopyLinks && hasAlliance);
        optionsMenu = menu;
    }

    /**
     * Updates the kept menu's highlight item. Nothing happens if the menu has not been prepared
     * yet.
     */
    private void setHighlightChecked(boolean isChecked) {
        Optional.ofNullable(optionsMenu)
            .ifPresent(m -> m.findItem(MenuIds.highlightHabitat).setChecked(isChecked));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        // Sets default visibility flags for each row. The first flag is true only when a next row
        // exists and is not a buttons row. The second is false for buttons rows. With rows
        // Habitat, Owner, Alliance and a buttons row, position 2 gets (false, true) and position 3
        // gets (false, false). row.bind runs afterwards, so rows that call setContentVisible
        // themselves override these defaults.
        boolean hasNextRow = position < rows.size() - 1;
        boolean nextRowIsButtons = hasNextRow && rows.get(position + 1).getCellClass() == ButtonsCell.class;
        RowItem row = rows.get(position);
        boolean currentRowIsButtons = row.getCellClass() == ButtonsCell.class;
        ((BaseCell) cell).setContentVisible(!nextRowIsButtons && hasNextRow, !currentRowIsButtons);
        row.bind(cell, position, context);
    }

    @Override
    protected MenuConfig headerCell() {
        // Resources come from the habitat's public type and give the menu titles.
        HabitatResources res = habitat.getPublicType().res;
        // The send-message item shows only when the section is editable, not read-only, and has a
        // send-message callback.
        boolean isEditable = this.isEditable && !isReadOnly && onSendMessage != null;
        // The menu resource, the click handler and a preparation lambda are handed to MenuConfig.
        // The lambda captures res and the combined flag as they are at this call.
        return new MenuConfig(MenuResources.habitatInfo, this::onMenuItemSelected, m -> prepareMenu(isEditable, res, m));
    }

    /**
     * Builds the full, non-compact layout. All other arguments are passed on unchanged.
     */
    public static HabitatInfoSection create(PublicHabitat habitat,
                                            boolean isReadOnly,
                                            boolean isEditable,
                                            HighlightedHabitats highlights,
                                            boolean canCopyLinks,
                                            @Nullable Player2 castle,
                                            @Nullable ReservationEntry habitatRelation,
                                            @Nullable List<DialogArgs> extraTexts,
                                            @Nullable RegionViewModel ownerInfo,
                                            @Nullable Hero hero,
                                            @Nullable LordSkillState heroDetailsNavigation,
                                            @Nullable RegionCountry regionCountry,
                                            @Nullable ResultCallback onSendMessage,
                                            @Nullable ResultCallback linkActions,
                                            @Nullable FormattedText onHighlight,
                                            @Nullable Action onHighlightFull,
                                            @Nullable ResultCallback onOpenHero,
                                            @Nullable ResultCallback onOpenAlliance,
                                            @Nullable ResultCallback onOpenPlayer,
                                            @Nullable ResultCallback onOpenRegion,
                                            @Nullable Action onSetCastle,
                                            @Nullable Action onRemoveAlliance,
                                            @Nullable Action onLeaveAlliance,
                                            @Nullable FormattedText onHeroAssign,
                                            @Nullable ResultCallback onRegionSelect,
                                            boolean showDivider,
                                            @Nullable BkDeviceDate foundedDate,
                                            @Nullable BkDeviceDate lastActiveDate) {
        return new HabitatInfoSection(habitat,
            isReadOnly,
            isEditable,
            highlights,
            false,
            canCopyLinks,
            castle,
            extraTexts,
            ownerInfo,
            hero,
            heroDetailsNavigation,
            regionCountry,
            onSendMessage,
            linkActions,
            onHighlight,
            onHighlightFull,
            onOpenHero,
            onOpenAlliance,
            onOpenPlayer,
            onOpenRegion,
            onSetCastle,
            onRemoveAlliance,
            onLeaveAlliance,
            onHeroAssign,
            onRegionSelect,
            habitatRelation,
            showDivider,
            foundedDate,
            lastActiveDate);
    }

    /**
     * Passes true for isCompact, so no button or dates rows appear. All other arguments are passed
     * on as given, including isReadOnly.
     */
    public static HabitatInfoSection createReadOnly(PublicHabitat habitat,
                                                    boolean isReadOnly,
                                                    boolean isEditable,
                                                    HighlightedHabitats highlights,
                                                    boolean canCopyLinks,
                                                    @Nullable Player2 castle,
                                                    @Nullable ReservationEntry habitatRelation,
                                                    @Nullable List<DialogArgs> extraTexts,
                                                    @Nullable RegionViewModel ownerInfo,
                                                    @Nullable Hero hero,
                                                    @Nullable LordSkillState heroDetailsNavigation,
                                                    @Nullable RegionCountry regionCountry,
                                                    @Nullable ResultCallback onSendMessage,
                                                    @Nullable ResultCallback linkActions,
                                                    @Nullable FormattedText onHighlight,
                                                    @Nullable Action onHighlightFull,
                                                    @Nullable ResultCallback onOpenHero,
                                                    @Nullable ResultCallback onOpenAlliance,
                                                    @Nullable ResultCallback onOpenPlayer,
                                                    @Nullable ResultCallback onOpenRegion,
                                                    @Nullable Action onSetCastle,
                                                    @Nullable Action onRemoveAlliance,
                                                    @Nullable Action onLeaveAlliance,
                                                    @Nullable FormattedText onHeroAssign,
                                                    @Nullable ResultCallback onRegionSelect,
                                                    boolean showDivider,
                                                    @Nullable BkDeviceDate foundedDate,
                                                    @Nullable BkDeviceDate lastActiveDate) {
        return new HabitatInfoSection(habitat,
            isReadOnly,
            isEditable,
            highlights,
            true,
            canCopyLinks,
            castle,
            extraTexts,
            ownerInfo,
            hero,
            heroDetailsNavigation,
            regionCountry,
            onSendMessage,
            linkActions,
            onHighlight,
            onHighlightFull,
            onOpenHero,
            onOpenAlliance,
            onOpenPlayer,
            onOpenRegion,
            onSetCastle,
            onRemoveAlliance,
            onLeaveAlliance,
            onHeroAssign,
            onRegionSelect,
            habitatRelation,
            showDivider,
            foundedDate,
            lastActiveDate);
    }

    /**
     * Builds a compact section that is neither read-only nor editable. Extra texts, the
     * send-message, set-castle, remove and leave callbacks, the relation and both dates are null.
     * Because the relation is null, neither alliance flag can be true, so only the info rows, any
     * protection notice and the menu remain, and the send-message item stays hidden.
     */
    public static HabitatInfoSection createSimple(PublicHabitat habitat,
                                                  HighlightedHabitats highlights,
                                                  boolean canCopyLinks,
                                                  @Nullable Player2 castle,
                                                  @Nullable RegionViewModel ownerInfo,
                                                  @Nullable Hero hero,
                                                  @Nullable LordSkillState heroDetailsNavigation,
                                                  @Nullable RegionCountry regionCountry,
                                                  @Nullable ResultCallback linkActions,
                                                  @Nullable FormattedText onHighlight,
                                                  @Nullable Action onHighlightFull,
                                                  @Nullable ResultCallback onOpenHero,
                                                  @Nullable ResultCallback onOpenAlliance,
                                                  @Nullable ResultCallback onOpenPlayer,
                                                  @Nullable ResultCallback onOpenRegion,
                                                  @Nullable FormattedText onHeroAssign,
                                                  @Nullable ResultCallback onRegionSelect) {
        return new HabitatInfoSection(habitat,
            false,
            false,
            highlights,
            true,
            canCopyLinks,
            castle,
            null,
            ownerInfo,
            hero,
            heroDetailsNavigation,
            regionCountry,
            null,
            linkActions,
            onHighlight,
            onHighlightFull,
            onOpenHero,
            onOpenAlliance,
            onOpenPlayer,
            onOpenRegion,
            null,
            null,
            null,
            onHeroAssign,
            onRegionSelect,
            null,
            false,
            null,
            null);
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // Every position returns the NO_HEADER marker; each row supplies its own content in bind.
        return Section.NO_HEADER;
    }

    @Override
    protected int headerResId() {
        HabitatResources res = habitat.getPublicType().res;
        // The section title depends on the habitat's public type.
        return res.infoTitleRes();
    }

    @Override
    public int itemCount2() {
        // The count is fixed after construction because rows are built only once.
        return rows.size();
    }

    @Override
    public Class cellClass(int index) {
        return rows.get(index).getCellClass();
    }

    @Override
    public String sectionName() {
        return "HabitatInfoSection";
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Habitat rows are always selectable. Owner, alliance and artifact rows are selectable
        // only when the habitat is not free, region-country and hero rows only when their value is
        // present, and button, dates and text rows never.
        return RowItem.isEnabled(rows.get(position));
    }

    private void runRowAction(int position) {
        // Delegates to the row at the given position. Rows that keep the default onClick do
        // nothing.
        rows.get(position).onClick();
    }

    /**
     * Base for one visual row. The enabled flag is fixed at construction. getCellClass must name
     * the cell type that bind casts to, because cellClass uses it to pick the cell passed into
     * bind.
     */
    private static abstract class RowItem {
        private final boolean enabled;

        RowItem(boolean enabled) {
            this.enabled = enabled;
        }

        static boolean isEnabled(RowItem row) {
            return row.enabled;
        }

        protected abstract void bind(ICell cell, int position, Context context);

        protected abstract Class getCellClass();

        public void onClick() { }
    }

    private class HabitatRow extends RowItem {

        HabitatRow() {
            super(true);
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            MainCell c = (MainCell) cell;
            c.setImageRes(habitat.getPublicType().res.headerImageRes());
            c.setTitle(habitat.getLocalizedName(context));
            // The subtitle is the habitat's points, formatted with separators.
            c.setSubtitle(imageCache.formatNumberWithSeparator(habitat.getPoints()));
        }

        @Override
        public void onClick() {
            // Forwards the habitat itself to onOpenHero when that callback is set.
            if (onOpenHero != null) {
                onOpenHero.onResult(habitat);
            }
        }

        @Override
        protected Class getCellClass() {
            return MainCell.class;
        }
    }

    private class OwnerRow extends RowItem {

        OwnerRow() {
            // Disabled for a free habitat.
            super(!habitat.isFree());
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            MainCell c = (MainCell) cell;
            c.setImageRes(DrawableIds.ownerIcon);
            c.setTitle(player.getDisplayName(context));
            // The subtitle is the number of habitats the owner holds.
            c.setSubtitle(imageCache.formatNumberWithSeparator(player.getHabitats().size()));

        }

        @Override
        public void onClick() {
            if (onOpenAlliance != null) {
                // Passes the player id to onOpenAlliance when that callback is set.
                onOpenAlliance.onResult(player.getId());
            }
        }

        @Override
        protected Class getCellClass() {
            return MainCell.class;
        }

    }

    private class AllianceRow extends RowItem {

        /**
         * hideContent is inverted into the first argument of setContentVisible, and flag is passed
         * as the second.
         */
        private final boolean hideContent;
        private final boolean flag;

        AllianceRow(boolean hideContent, boolean flag) {
            super(!habitat.isFree());
            this.hideContent = hideContent;
            this.flag = flag;
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            MainCell c = (MainCell) cell;
            final Alliance alliance = habitat.getCurrentPlayer().getAlliance();
            c.setImageRes(DrawableIds.allianceIcon);
            // Uses a fallback string when the alliance has no name.
            c.setTitle(alliance.getName() == null ? imageCache.getStringFromContext(context, StringIds.allianceNameFallback) : alliance.getName());
            c.setSubtitle(imageCache.formatNumberWithSeparator(alliance.getPoints()));
            if (castle != null) {
                // The relation icon is shown only when a castle was given. It is looked up by the
                // owner's alliance id and player id.
                c.setRightImage(castle.getRelationNameResId(player.getAlliance().getId(), player.getId()));
            }
            c.setContentVisible(!hideContent, flag);
        }

        @Override
        public void onClick() {
            // Fires only for a player in an alliance, passing the alliance id to onOpenPlayer.
            if (onOpenPlayer != null && player.isInAlliance()) {
                onOpenPlayer.onResult(player.getAlliance().getId());
            }
        }

        @Override
        protected Class getCellClass() {
            return MainCell.class;
        }
    }

    private class ArtifactRow extends RowItem {

        private final boolean hideContent;
        private final boolean flag;

        ArtifactRow(boolean hideContent, boolean flag) {
            super(!habitat.isFree());
            this.hideContent = hideContent;
            this.flag = flag;
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            MainCell c = (MainCell) cell;
            c.setImageRes(DrawableIds.regionIcon);
            if (ownerInfo != null) {
                // The title is set only when a region name exists, so a missing name leaves the
                // cell's previous title.
                if (ownerInfo.getRegionName() != null) {
                    c.setTitle(ownerInfo.getRegionName());
                }
                // The server sends no region description (no field in BkRegionInfo), so the fallback
                // text is shown.
                c.setSubtitle(imageCache.getStringFromContext(context, StringIds.regionDescriptionFallback));
                // The diplomacy title resource is chosen from ownerInfo.getCount().
                c.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(ownerInfo.getCount()));
            }
            c.setContentVisible(!hideContent, flag);
        }

        @Override
        public void onClick() {
            if (onOpenRegion != null && ownerInfo != null) {
                // Passes the region id when both the callback and the owner info are present.
                onOpenRegion.onResult(ownerInfo.getId());
            }
        }

        @Override
        protected Class getCellClass() {
            return MainCell.class;
        }

    }

    private class RegionCountryRow extends RowItem {

        @Nullable
        private final RegionCountry country;
        private final boolean hideContent;
        private final boolean flag;
        @Nullable
        private final ResultCallback onSelect;

        RegionCountryRow(@Nullable RegionCountry country, boolean hideContent, boolean flag, @Nullable ResultCallback onSelect) {
            // Selectable only when a country was given.
            super(country != null);
            this.country = country;
            this.hideContent = hideContent;
            this.flag = flag;
            this.onSelect = onSelect;
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            MainCell c = (MainCell) cell;
            if (country != null) {
                c.setImageRes(DrawableIds.countryIcon);
                c.setTitle(country.getName());
                // The subtitle formats the number of entries in the country's extra ids.
                c.setSubtitle(imageCache.getFormattedStringFromContext(context, StringIds.countryExtraCountFormat, country.getExtraIds().length));
            }
            c.setContentVisible(!hideContent, flag);
        }

        @Override
        public void onClick() {
            if (country != null) {
                // Sends the country number to onSelect.
                onSelect.onResult(country.getCountryNumber());
            }
        }

        @Override
        protected Class getCellClass() {
            return MainCell.class;
        }

    }

    private class HeroRow extends RowItem {

        @Nullable
        private final Hero hero;
        private final boolean hideContent;
        private final boolean flag;
        @Nullable
        private final FormattedText onAssign;

        HeroRow(@Nullable Hero hero, boolean hideContent, boolean flag, @Nullable FormattedText onAssign) {
            super(hero != null);
            this.hero = hero;
            this.hideContent = hideContent;
            this.flag = flag;
            this.onAssign = onAssign;
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            MainCell c = (MainCell) cell;
            if (hero != null) {
                // The hero's image comes from getResolvedValue().
                c.setImageRes(hero.getResolvedValue());
                c.setTitle(hero.getName(context));
                if (heroDetailsNavigation != null) {
                    // Marks this row as selected when navigation state was given.
                    selectItem(position);
                }
                // Active states use the active format with their end time. Cooldown states use the
                // cooldown format with their cooldown time. Any other state leaves the subtitle
                // untouched.
                if (heroDetailsNavigation instanceof ActiveLordSkill) {
                    c.setSubtitle(imageCache.getFormattedStringFromContext(context, StringIds.skillActiveFormat, ((ActiveLordSkill) heroDetailsNavigation).getActiveUntil().getTime()));
                } else if (heroDetailsNavigation instanceof ActiveSomewhereElseSkill) {
                    c.setSubtitle(imageCache.getFormattedStringFromContext(context, StringIds.skillActiveFormat, ((ActiveSomewhereElseSkill) heroDetailsNavigation).getActiveUntil().getTime()));
                } else if (heroDetailsNavigation instanceof CoolDownLordSkill) {
                    c.setSubtitle(imageCache.getFormattedStringFromContext(context, StringIds.skillCooldownFormat, ((CoolDownLordSkill) heroDetailsNavigation).getCoolDownTime().getTime()));
                } else if (heroDetailsNavigation instanceof CoolDownSomewhereElseSkill) {
                    c.setSubtitle(imageCache.getFormattedStringFromContext(context, StringIds.skillCooldownFormat, ((CoolDownSomewhereElseSkill) heroDetailsNavigation).getCoolDownTime().getTime()));
                }
            }
            c.setContentVisible(!hideContent, flag);
        }

        @Override
        protected Class getCellClass() {
            return MainCell.class;
        }

        @Override
        public void onClick() {
            // Passes the hero and the habitat's current owner to onAssign.
            onAssign.accept(hero, habitat.getCurrentPlayer());
        }
    }

    private class ButtonsRow extends RowItem {

        ButtonsRow() {
            // Not selectable as a row; its buttons carry their own actions.
            super(false);
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            ButtonsCell c = (ButtonsCell) cell;
            ButtonsCell.ButtonItem leaveAlliance
                = new ButtonsCell.ButtonItem(context, StringIds.removeAllianceButton)
                .setAction(onRemoveAlliance);
            ButtonsCell.ButtonItem setCastle
                = new ButtonsCell.ButtonItem(context, StringIds.setCastleButton)
                .setAction(onSetCastle);
            // setButtons replaces the cell's buttons with the remove-alliance and set-castle pair.
            c.setButtons(new ButtonsCell.ButtonItem[]{
                leaveAlliance,
                setCastle});
        }

        @Override
        protected Class getCellClass() {
            return ButtonsCell.class;
        }
    }

    private class SingleButtonRow extends RowItem {

        SingleButtonRow() {
            super(false);
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            ButtonsCell c = (ButtonsCell) cell;
            // Adds a single leave-alliance button to the cell.
            c.addButton(new ButtonsCell.ButtonItem(context, StringIds.leaveAllianceButton)
                .setAction(onLeaveAlliance));
        }

        @Override
        protected Class getCellClass() {
            return ButtonsCell.class;
        }

    }

    /**
     * Static, so it sees only the values passed to its constructor, not the outer section's
     * fields.
     */
    private static class DatesRow extends RowItem {

        @Nullable
        private final BkDeviceDate lastActiveDate;
        @Nullable
        private final BkDeviceDate foundedDate;
        private final boolean foundedFirst;
        private final boolean hasExtraTexts;

        DatesRow(@Nullable BkDeviceDate foundedDate, @Nullable BkDeviceDate lastActiveDate, boolean foundedFirst, boolean hasExtraTexts) {
            super(false);
            this.foundedDate = foundedDate;
            this.lastActiveDate = lastActiveDate;
            this.foundedFirst = foundedFirst;
            this.hasExtraTexts = hasExtraTexts;
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            ResourceCell c = (ResourceCell) cell;
            // With a null context no values are built, but the visibility is still set below.
            if (context != null) {
                String foundedDateStr = DateFormatter.format(context, foundedDate);
                String lastActiveDateStr = DateFormatter.format(context, lastActiveDate);

                BkValuesView valuesViewFounded = new BkValuesView.ValueItem()
                    .setIcon2(DrawableIds.foundedDateIcon)
                    .setText2(foundedDateStr)
                    .inflateView(context);
                BkValuesView valuesViewActive = new BkValuesView.ValueItem()
                    .setIcon2(DrawableIds.lastActiveDateIcon)
                    .setText2(lastActiveDateStr)
                    .inflateView(context);
                // foundedFirst chooses which of the two values is shown first. The final argument
                // tells the cell to show two values.
                c.setValues(context, new BkValuesView[]{foundedFirst ? valuesViewFounded : valuesViewActive, foundedFirst ? valuesViewActive : valuesViewFounded}, 2);
            }
            // The first flag follows whether extra texts come after this row. The second is always
            // false.
            c.setContentVisible(hasExtraTexts, false);
        }

        @Override
        protected Class getCellClass() {
            return ResourceCell.class;
        }

    }

    private static class TextRow extends RowItem {

        private final DialogArgs text;

        TextRow(DialogArgs text) {
            super(false);
            this.text = text;
        }

        @Override
        protected void bind(ICell cell, int position, Context context) {
            MainCell c = (MainCell) cell;
            // The text is resolved with the current context and shown as a multi-line subtitle.
            c.setSubtitleMulti(text.getText(context));
            // Both flags are false, whatever bindCell set before.
            c.setContentVisible(false, false);
        }

        @Override
        protected Class getCellClass() {
            return MainCell.class;
        }

    }

}
