/*
 * Builds a list section for one ranking tab. Its rows come from the delegate's rank list, and it
 * can add one load-more row above the entries and one below them. The constructor fixes the row
 * count and the top-row flag once. bindCell and the selection listener then share the same
 * position arithmetic: they shift by one when the top row is present and map the result through
 * offsetPosition into the list. Tournament categories place an entry by its rank and other
 * categories by its row, while the header menu reports one of the category's rankTypes strings to
 * a callback.
 */
package app.sections3;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.errors.BooleanUtils;
import app.ranking.TrendColors;
import app.section.Section;
import app.support.ColorRes;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.RankElement;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ICell.TextType;
import com.dorrefen.bk.ui.viewholder.cells.ImageCell;
import com.dorrefen.bk.util.collections.BatchBuffer;
import com.dorrefen.bk.util.game.DiplomacyUtils;

/**
 * Section listing the entries of a ranking.
 */
public final class RankingSection extends Section {
    
    /**
     * Shared singleton used in bindCell for fallback names and number formatting.
     */
    private final ResourceManager resourceManager;
    
    /**
     * Total number of rows: the list size, plus one for the top load-more row, plus one for the
     * bottom row; fixed at construction.
     */
    private final int count;
    
    /**
     * Supplies the diplomacy relation level shown on alliance and tournament rows.
     */
    private final Player2 gameModel;
    
    private final RankCategory category;
    
    /**
     * Receives the chosen rank type string from the header menu; when null, menu selections report
     * nothing.
     */
    private final ResultCallback rankTypeListener;
    
    /**
     * Supplies the rank list, the page, the highlighted ids and the position mapping; it is read
     * again on every bind, unlike count.
     */
    private final RankTabDelegate tabDelegate;
    
    private final DefaultValues defaultValues;
    
    /**
     * Index of the header menu item to mark as checked; it must be a valid position in the menu.
     */
    private final int menuItemIndex;
    
    /**
     * True when the entry at the list's leading index has a rank (tournaments) or row (other
     * types) that differs from the delegate's page. In that case position 0 is the top load-more
     * row and every entry moves down by one.
     */
    private final boolean isOwnRankRow;
    
    /**
     * Chooses the player-specific text for the bottom row and forces that row into count.
     */
    private final boolean isPlayerRanking;
    
    public RankingSection(Player2 gameModel, final RankCategory category,
            final RankTabDelegate tabDelegate, final DefaultValues defaultValues,
            final FormattedText formatter, final ResultCallback rankTypeListener,
            final ResultCallback itemListener, int menuItemIndex, boolean isPlayerRanking) {
        this.resourceManager = ResourceManager.getInstance();
        this.defaultValues = defaultValues;
        
        final BatchBuffer rankList = tabDelegate.getRankList();
        // Whether the top extra row appears depends on the element at the leading-count index; a
        // null element there means no top row.
        final RankElement currentRank = (RankElement) rankList
                .get(tabDelegate.getRankList().getLeadingCount());
        final int virtualRankCount = tabDelegate.getRankList().size();
        
        this.isPlayerRanking = isPlayerRanking;
        this.gameModel = gameModel;
        this.category = category;
        this.rankTypeListener = rankTypeListener;
        this.tabDelegate = tabDelegate;
        this.menuItemIndex = menuItemIndex;
        
        // Tournament types compare the entry's rank with the page, and other types compare its
        // row.
        if (currentRank != null && (category.subjectType.equals("tournament")
                || category.subjectType.equals("player_tournament"))) {
            this.isOwnRankRow = currentRank.rank != tabDelegate.getPage();
        } else {
            this.isOwnRankRow = currentRank != null && currentRank.row != tabDelegate.getPage();
        }
        
        // This flag only decides whether the bottom load-more row is counted. It is true for
        // player rankings, or when the list reports that it needs no refill.
        final boolean hasRankingError = isPlayerRanking || !rankList.getNeedsRefill();
        
        // Example: 50 entries with a top row and the bottom row give 50 + 1 + 1 = 52 rows, with
        // entries at positions 1 to 50 and the bottom row at 51.
        this.count = tabDelegate.getRankList().size() + BooleanUtils.toInt(isOwnRankRow)
                + BooleanUtils.toInt(hasRankingError);
        final int finalVirtualRankCount = virtualRankCount;
        
        // Each selection runs bindElementAt with the list and the size captured here, so its
        // bottom-row test uses the size from construction while bindCell reads the current size.
        setSelectionListener(position -> bindElementAt(rankList,
                finalVirtualRankCount, itemListener, tabDelegate, formatter, position));
    }
    
    /**
     * Maps the three rank-type menu items to rankTypes by index, and reports null for any other
     * item. It always returns true, so the selection counts as handled even when there is no
     * listener.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (rankTypeListener != null) {
            String[] rankTypes = category.rankTypes;
            final int itemId = item.getItemId();
            if (itemId == MenuIds.rank_type_first) {
                rankTypeListener.onResult(rankTypes[0]);
            } else if (itemId == MenuIds.rank_type_second) {
                rankTypeListener.onResult(rankTypes[1]);
            } else if (itemId == MenuIds.rank_type_third) {
                // Example: with rankTypes of length 2 the third item sends rankTypes[1]; with
                // length 3 it sends rankTypes[2].
                rankTypeListener.onResult(rankTypes.length == 2 ? rankTypes[1] : rankTypes[2]);
            } else {
                rankTypeListener.onResult(null);
            }
        }
        return true;
    }
    
    /**
     * Handles a selection of the row at the given position.
     * 
     * @param currentPosition the selected position.
     */
    private void bindElementAt(BatchBuffer list, int virtualRankCount,
            ResultCallback itemListener, RankTabDelegate tabDelegate,
            FormattedText formatter, int currentPosition) {
        final boolean isTournament = category.subjectType.equals("tournament");
        final boolean isPlayerTournament = category.subjectType.equals("player_tournament");
        // Base index for this list: for tournaments it is the first non-null entry's rank minus
        // one (0 if there is none), otherwise the list's leading count.
        int offset = 0;
        if (isTournament || isPlayerTournament) {
            // For Tournament rank we need to offset the elements with the current rank.
            final RankElement el = (RankElement) tabDelegate.getRankList().firstNonNull();
            if (el != null) {
                offset = el.rank - 1;
            }
        } else {
            offset = list.getLeadingCount();
        }
        
        // Bottom row: asks the item listener for the entries after the current batch. Example:
        // leading count 100, 50 entries and a top row make position 51 send 100 + 50 = 150.
        if (currentPosition == virtualRankCount + BooleanUtils.toInt(isOwnRankRow)) {
            itemListener.onResult(offset + virtualRankCount);
        } else if (isOwnRankRow && currentPosition == 0) {
            offset -= 50;
            itemListener.onResult(offset);
        } else {
            // Entry rows: removes the top-row shift, maps the position through the delegate, and
            // passes the element and its mapped index to the formatter.
            final int virtualPosition = tabDelegate
                    .offsetPosition(currentPosition - BooleanUtils.toInt(isOwnRankRow));
            final Object element = tabDelegate.getRankList().get(virtualPosition);
            formatter.accept((RankElement) element, virtualPosition);
        }
        
    }
    
    /**
     * Set the medal icon for the cell.
     * 
     * @param cell the cell to add the medal icon to.
     * @param rank the rank for which the medal image has to be set.
     */
    private void setMedalIcon(ImageCell cell, int rank) {
        // Ranks other than 1, 2 and 3 leave the background unchanged.
        if (rank == 1) {
            cell.setBackgroundRes(ColorRes.medal_gold);
        } else if (rank == 2) {
            cell.setBackgroundRes(ColorRes.medal_silver);
        } else if (rank == 3) {
            cell.setBackgroundRes(ColorRes.medal_bronze);
        }
    }
    
    // ==============================================================================================
    // Section Header
    // ==============================================================================================
    
    @Override
    protected MenuConfig headerCell() {
        // The supported category, looked up by name, chooses between the extended and the standard
        // rank-type menu.
        final RankCategory.SupportedRankCategory category = RankCategory.SupportedRankCategory
                .forName(this.category.name);
        
        // With one rank type or none there is nothing to switch, so no header menu is shown.
        if (this.category.rankTypes.length <= 1) {
            return null;
        }
        
        final int menuId;
        
        // Only the points category with more than two types gets the extended menu; points with
        // exactly two types gets the standard one.
        if (category.equals(RankCategory.SupportedRankCategory.POINTS)
                && this.category.rankTypes.length > 2) {
            menuId = MenuResources.ranking_types_extended;
        } else {
            menuId = MenuResources.ranking_types;
        }
        
        // The second callback marks the item at menuItemIndex as checked.
        return new MenuConfig(menuId, this::onMenuItemSelected,
                menu -> checkSelectedMenuItem(menu));
        
    }
    
    /**
     * True for null or zero-length text; it decides fallback names, title highlighting and the
     * enabled state.
     */
    private boolean isEmptyText(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
    
    private void checkSelectedMenuItem(Menu menu) {
        menu.getItem(menuItemIndex).setChecked(true);
    }
    
    @Override
    protected int headerResId() {
        return StringIds.ranking_title;
    }
    
    // ==============================================================================================
    // Section cells
    // ==============================================================================================
    
    @Override
    public int itemCount2() {
        // Returns the count computed in the constructor, so it does not follow later changes in
        // the rank list's size.
        return count;
    }
    
    @Override
    public Object getItem(int row) {
        // Every row returns NO_HEADER; bindCell reads the row data from the delegate instead.
        return Section.NO_HEADER;
    }
    
    @Override
    public void bindCell(ICell cell, int position, Context context) {
        final ImageCell rankingCell = (ImageCell) cell;
        final RankElement element;
        
        // Uses the current list size, so the bottom row lands one past the last entry.
        if (position == tabDelegate.getRankList().size() + BooleanUtils.toInt(isOwnRankRow)) {
            // Row after the last entry; selecting it requests further entries.
            rankingCell.setSubtitleRes2(context,
                    isPlayerRanking ? StringIds.load_more_players : StringIds.load_more);
            rankingCell.setSelectedPadding(true);
            rankingCell.setContentVisible(false, false);
        } else if (position == 0 && isOwnRankRow) { // Row above the entries; selecting it requests earlier entries
            rankingCell.setSubtitleRes2(context, StringIds.load_more);
            rankingCell.setContentVisible(true, true);
            rankingCell.setSelectedPadding(true);
        } else {
            // Skip the top row when it is shown
            final int virtualPosition = tabDelegate
                    .offsetPosition(position - BooleanUtils.toInt(isOwnRankRow));
            
            // Only real entries are bound; a position past the entries or a null slot leaves the
            // cell unchanged.
            if ((tabDelegate.getRankList().size() + BooleanUtils
                    .toInt(isOwnRankRow) > position)
                            && tabDelegate.getRankList().get(virtualPosition) != null) {
                element = (RankElement) tabDelegate.getRankList().get(virtualPosition);
                
                String rankTitle, titleName;
                
                final boolean isTournament = category.subjectType.equals("tournament");
                final boolean isPlayerTournament = category.subjectType
                        .equals("player_tournament");
                
                int progress, currentPosition;
                // Alliance and tournament entries show the alliance name and a relation icon; any
                // other subject type goes to the player branch.
                if (category.subjectType.equals("alliance") || isTournament) {
                    rankTitle = element.allianceName;
                    titleName = resourceManager.getStringFromContext(context,
                            StringIds.alliance_name_fallback);
                    final int diplomacy = gameModel.getRelationLevel(element.id, -1);
                    
                    progress = TrendColors.INSTANCE.trendColor(element.trend);
                    
                    if (defaultValues.featureRankingIndicators) {
                        rankingCell.setImageTint(progress);
                    }
                    
                    // Icon choice: the region icon is used only for the regions-conquered default
                    // type and only when it is nonzero. Otherwise a nonzero rank icon is used, and
                    // otherwise only the diplomacy icon. The first two cases also show the
                    // diplomacy icon on the right.
                    if (defaultValues.featureAllianceRanksRanking
                            && (element.regionIconRes != 0) && RankTabDelegate.SupportedRankType.ALLIANCE_REGIONS_CONQUERED
                                    .getId().equals(category.defaultRankType)) {
                        rankingCell.setImageRes(element.regionIconRes);
                        rankingCell.setRightImage(
                                DiplomacyUtils.getDiplomacyTitleRes(diplomacy)
                        , true);
                    } else if (defaultValues.featureAllianceRanksRanking
                            && (element.rankIconRes != 0)) {
                        rankingCell.setImageRes(element.rankIconRes);
                        rankingCell.setRightImage(
                                DiplomacyUtils.getDiplomacyTitleRes(diplomacy)
                        , true);
                    } else {
                        rankingCell.setImage(
                                DiplomacyUtils.getDiplomacyTitleRes(diplomacy)
                        , true);
                    }
                    
                    // Tournament entries are placed by rank and alliance entries by row; this
                    // value drives text style and medals.
                    if (isTournament) {
                        currentPosition = element.rank;
                    } else {
                        currentPosition = element.row;
                    }
                } else {
                    // Player ranking or player tournament
                    rankTitle = element.playerNick;
                    titleName = resourceManager.getStringFromContext(context,
                            StringIds.player_name_fallback);
                    
                    progress = TrendColors.INSTANCE.trendColor(element.trend);
                    
                    if (defaultValues.featureRankingIndicators) {
                        rankingCell.setImageTint(progress);
                    }
                    
                    if (isPlayerTournament) {
                        currentPosition = element.rank;
                    } else {
                        currentPosition = element.row;
                    }
                    
                    // Without a nonzero rank icon, the icon for relation level 0 is shown.
                    if (defaultValues.featurePlayerRanksRanking
                            && (element.rankIconRes != 0)) {
                        rankingCell.setImageRes(element.rankIconRes);
                    } else {
                        rankingCell.setImage(
                                DiplomacyUtils.getDiplomacyTitleRes(0),
                                true);
                    }
                }
                
                final String rankNumber;
                // Without a context the title text stays empty. Otherwise it combines the entry's
                // rank with the name, or with the fallback name when the name is null or empty.
                if (context != null) {
                    rankNumber = context.getString(StringIds.rank_entry_format, element.rank,
                            !isEmptyText(rankTitle) ? rankTitle : titleName);
                } else {
                    rankNumber = "";
                }
                
                // An entry whose id matches the category id and that has a name gets the VALID
                // style; failing that, one matching the selected id gets INVALID. The order of the
                // checks means VALID wins when both match.
                if (element.id == tabDelegate.getCategoryId()
                        && !isEmptyText(rankTitle)) {
                    rankingCell.setTitle(rankNumber, TextType.VALID);
                } else if (element.id == tabDelegate.getSelectedId()) {
                    rankingCell.setTitle(rankNumber, TextType.INVALID);
                } else {
                    rankingCell.setTitle(rankNumber);
                }
                
                // Positions of 3 or less get BLACK subtitle text, and all others get DISABLED.
                final TextType type = currentPosition <= 3 ? TextType.BLACK
                        : TextType.DISABLED;
                
                // Tournaments pass the separator-formatted quantifier to formatInfo; other types
                // pass the raw quantifier to formatRank.
                if (isTournament || isPlayerTournament) {
                    final String points = resourceManager
                            .formatNumberWithSeparator(element.quantifier);
                    rankingCell.setSubtitle(tabDelegate.formatInfo(context, points), type);
                } else {
                    rankingCell.setSubtitle(tabDelegate.formatRank(context, element.quantifier), type);
                }
                
                // Only positions 1 to 3 actually receive a medal background.
                if (currentPosition <= 3) {
                    setMedalIcon(rankingCell, currentPosition);
                }
                
                // Rows without a name are disabled.
                rankingCell.setEnabled(!isEmptyText(rankTitle));
            }
        }
    }
    
    @Override
    public Class cellClass(int row) {
        // Every row, including the load-more rows, uses ImageCell, which the cast in bindCell
        // depends on.
        return ImageCell.class;
    }
    
    @Override
    public String sectionName() {
        return "RankingSection";
    }
}
