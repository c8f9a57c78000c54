/*
 * Backs a three-tab knowledge list whose header is a menu. The chosen tab decides which list
 * supplies rows, the header and selection targets. A menu pick updates selectedTab and hands the
 * section to onTabChanged, and rows are then bound from the matching list. Each row shows either a
 * knowledge entry with a research or known button, or, when statuses holds an order for that
 * knowledge, the order's timing with an accelerated or behind-schedule button. Row selection,
 * research taps and order taps each go to a different caller callback.
 */
package ui.sections;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.model.collections.ModifierList;
import app.model.collections.SortedObjectList;
import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;
import app.ui.base.MenuConfig;

import java.util.Map;

import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

/**
 * Displays knowledge in three tabs: all knowledge (100), bonus knowledge (101) and enabling knowledge (102).
 * The section has a header that acts as a tab menu.
 */
public final class KnowledgeSection extends Section {
    private final OwnedHabitat habitat;
    /**
     * Lists for tabs 100, 101 and 102. None is null, because getSection substitutes an empty list
     * for a missing key.
     */
    private final SortedObjectList knowledge;
    private final SortedObjectList modifiers;
    private final SortedObjectList enablers;
    /**
     * Running knowledge orders keyed by knowledge primary key. An entry switches that row to the
     * status layout.
     */
    private final SparseArray statuses;
    private final ModifierList knowledgeFilter;
    /**
     * Changed by menu picks and read by every binding, count and selection call, so it must match
     * the list the rows came from.
     */
    private int selectedTab;

    private final ResultCallback onKnowledgeSelected;
    private final ResultCallback onSecondaryAction;
    private final ResultCallback onTertiaryAction;
    private final ResultCallback onTabChanged;

    private final ResourceManager formatter = ResourceManager.getInstance();

    private KnowledgeSection(OwnedHabitat habitat,
                             Map<Integer, SortedObjectList> knowledgeMap,
                             SparseArray statuses,
                             ModifierList knowledgeFilter,
                             int selectedTab,
                             ResultCallback onItemSelected,
                             ResultCallback onKnowledgeSelected,
                             ResultCallback onSecondaryAction,
                             ResultCallback onTertiaryAction,
                             ResultCallback onTabChanged) {
        this.habitat = habitat;
        this.knowledge = getSection(knowledgeMap, 100);
        this.modifiers = getSection(knowledgeMap, 101);
        this.enablers = getSection(knowledgeMap, 102);
        this.statuses = statuses;
        this.knowledgeFilter = knowledgeFilter;
        this.selectedTab = selectedTab;

        this.onKnowledgeSelected = onKnowledgeSelected;
        this.onSecondaryAction = onSecondaryAction;
        this.onTertiaryAction = onTertiaryAction;
        this.onTabChanged = onTabChanged;

        setSelectionListener(index -> selectKnowledge(onItemSelected, index));
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Picking the already checked tab does nothing. An item id that matches no tab leaves
        // selectedTab unchanged but still notifies and checks the item.
        if (!item.isChecked()) {
            if (item.getItemId() == MenuIds.tab_all_knowledge) {
                selectedTab = 100;
            } else if (item.getItemId() == MenuIds.tab_bonus_knowledge) {
                selectedTab = 101;
            } else if (item.getItemId() == MenuIds.tab_enabling_knowledge) {
                selectedTab = 102;
            }
            // The listener receives the section itself and can read the new tab through getTab.
            onTabChanged.accept(this);
            item.setChecked(true);
        }

        // Always reports the menu event as handled.
        return true;
    }

    private void checkSelectedTab(Menu menu) {
        // Any tab value other than 101 and 102 checks the all-knowledge item, the same default
        // used elsewhere.
        switch (selectedTab) {
            case 101: {
                menu.findItem(MenuIds.tab_bonus_knowledge).setChecked(true);
                break;
            }
            case 102: {
                menu.findItem(MenuIds.tab_enabling_knowledge).setChecked(true);
                break;
            }
            default:
                menu.findItem(MenuIds.tab_all_knowledge).setChecked(true);
        }
    }

    private void selectKnowledge(ResultCallback onItemSelected, int index) {
        // The row position is an index into the current tab's list. Any unknown tab value falls
        // back to the full knowledge list.
        switch (selectedTab) {
            case 101:
                onItemSelected.accept(modifiers.getAt(index));
                break;
            case 102:
                onItemSelected.accept(enablers.getAt(index));
                break;
            default:
                onItemSelected.accept(knowledge.getAt(index));
        }
    }

    private SortedObjectList getSection(Map<Integer, SortedObjectList> knowledgeMap, int sectionKey) {
        SortedObjectList section = knowledgeMap.get(sectionKey);
        // A missing key yields a fresh empty list. Tabs 101 and 102 then show their empty
        // placeholder, and tab 100 shows no rows.
        return section == null ? new SortedObjectList(): section;
    }

    /**
     * Binds a knowledge to a cell
     * @param knowledge learnable knowledge
     * @param c cell
     * @param context context
     */
    private void bindKnowledgeCell(final Knowledge knowledge, MainCell c, Context context) {
        // Show the best modifier that this Knowledge can contribute.
        final Modifier highestModifier = knowledge.getBestModifier(GameSession2.getInstance().getGameState().modifiers);
        // Without a best modifier, the first thing this knowledge enables is described instead. If
        // neither exists, no subtitle is set.
        if (highestModifier != null) {
            c.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.knowledge_effect, highestModifier.getDisplayName(context)));
        }
        else {
            Pair<Knowledge.Enables, AbstractUpgradeableModelObject> targetInfo = knowledge.getFirstEnabled();
            if (targetInfo != null) {
                String name = targetInfo.first.describe(context, targetInfo.second);
                c.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.knowledge_effect, name));
            }
        }

        // Unknown knowledge gets the research icon, but only available knowledge gets a tap
        // action, which hands it to onKnowledgeSelected. Known knowledge gets a known button with
        // no action.
        if (!knowledge.isKnownBy(habitat)) {
            boolean isAvailable = knowledge.isAvailable(habitat, knowledgeFilter);
            int stringId = isAvailable ? StringIds.knowledge_research : StringIds.knowledge_unavailable;
            int drawableId = DrawableIds.ic_research;
            String buttonText = formatter.getStringFromContext(context, stringId);
            Action callback = isAvailable ? () -> notifyKnowledge(knowledge) : null;
            c.setImageButton(drawableId, buttonText, callback);
        }
        else {
            String buttonText = formatter.getStringFromContext(context, StringIds.knowledge_known);
            c.setImageButton(DrawableIds.ic_known, buttonText, null);
        }
    }

    private void bindStatusCell(HabitatKnowledgeOrder status, MainCell c, Context context) {
        // Show the remaining time of the running order when it is known.
        BkDeviceDate completeDate = status.getCompleteDate();
        // The formatted date is shown only while time remains. A missing or elapsed date shows the
        // pending text.
        if (completeDate != null && completeDate.hasRemaining()) {
            c.setSubtitle(DateFormatter.format(context, completeDate));
        } else {
            c.setSubtitleRes2(context, StringIds.order_pending);
        }

        AbstractModelObject targetKnowledge = status.getKnowledge();
        // Buttons appear only while the habitat does not yet list the order's knowledge among its
        // known ids.
        if (targetKnowledge != null &&
            !ArrayUtils.contains(habitat.getKnowledgeIds(), targetKnowledge.primaryKey)) {
            // Accelerated takes precedence over behind schedule, and an order that is neither gets
            // no button.
            if (status.isAccelerated()) {
                String buttonText = formatter.getStringFromContext(context, StringIds.order_accelerated);
                int drawableId = DrawableIds.ic_accelerated;
                // The button can be tapped only while the completion date is still in the future.
                Action callback = completeDate != null && completeDate.after(BkDeviceDate.now()) ? () -> notifyPrimary(status) : null;
                c.setImageButton(drawableId, buttonText, callback);
            } else if (status.isBehindSchedule()) {
                String buttonText = formatter.getStringFromContext(context, StringIds.order_behind_schedule);
                int drawableId = DrawableIds.ic_behind_schedule;
                Action callback = completeDate != null && completeDate.after(BkDeviceDate.now()) ? () -> notifySecondary(status) : null;
                c.setImageButton(drawableId, buttonText, callback);
            }
        }
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        MainCell c = (MainCell)cell;

        // The bonus and enabling tabs show a single placeholder row when empty, matching the count
        // of 1 from itemCount2.
        if (selectedTab == 101 && modifiers.isEmpty()) {
            c.setSubtitleRes(context, StringIds.no_bonus_knowledge, null);
            c.setContentVisible(false, false);
        } else if (selectedTab == 102 && enablers.isEmpty()) {
            c.setSubtitleRes(context, StringIds.no_enabling_knowledge, null);
            c.setContentVisible(false, false);
        } else {
            Knowledge targetKnowledge;
            switch (selectedTab) {
                case 101:
                    targetKnowledge = (Knowledge) modifiers.getAt(index);
                    break;
                case 102:
                    targetKnowledge = (Knowledge) enablers.getAt(index);
                    break;
                default:
                    targetKnowledge = (Knowledge) knowledge.getAt(index);
            }

            // A null entry gets no title, image or button from this method.
            if (targetKnowledge != null) {
                c.setContentVisible(index < itemCount2() - 1, true);
                c.setTitle(targetKnowledge.getDisplayName(context));
                c.setImageRes(targetKnowledge.getIconRes());

                // An existing order marks the row as selected and replaces the research button
                // with the order status.
                HabitatKnowledgeOrder status = (HabitatKnowledgeOrder)statuses.get(targetKnowledge.primaryKey);
                if (status == null) {
                    bindKnowledgeCell(targetKnowledge, c, context);
                } else {
                    selectItem(index);
                    bindStatusCell(status, c, context);
                }
            }
        }
    }

    @Override
    protected int headerResId() {
        switch (selectedTab) {
            case 101:
                return StringIds.bonus_knowledge_header;
            case 102:
                return StringIds.knowledge_known;
            default:
                return StringIds.knowledge_header;
        }
    }

    @Override
    public int itemCount2() {
        switch (selectedTab) {
            case 101:
                // At least one row, so the empty placeholder can show. The all-knowledge tab has
                // no placeholder and can report 0.
                return Math.max(modifiers.size(), 1);

            case 102:
                return Math.max(enablers.size(), 1);

            default:
                return knowledge.size();
        }
    }

    public static KnowledgeSection create(OwnedHabitat habitat,
                                          Map<Integer, SortedObjectList> knowledgeMap,
                                          SparseArray habitatKnowledgeOrders,
                                          ModifierList knowledgeFilter,
                                          int selectedTab,
                                          ResultCallback onItemSelected,
                                          ResultCallback onKnowledgeSelected,
                                          ResultCallback onSecondaryAction,
                                          ResultCallback onTertiaryAction,
                                          ResultCallback onTabChanged) {
        // Forwards every argument unchanged and never returns null.
        return new KnowledgeSection(
            habitat,
            knowledgeMap,
            habitatKnowledgeOrders,
            knowledgeFilter,
            selectedTab,
            onItemSelected,
            onKnowledgeSelected,
            onSecondaryAction,
            onTertiaryAction,
            onTabChanged
        );
    }

    private void notifyKnowledge(Knowledge knowledge) {
        onKnowledgeSelected.accept(knowledge);
    }

    private void notifyPrimary(HabitatKnowledgeOrder status) {
        // The order callbacks are offset by one: the accelerated button calls onSecondaryAction,
        // and the behind-schedule button calls onTertiaryAction.
        onSecondaryAction.accept(status);
    }

    private void notifySecondary(HabitatKnowledgeOrder status) {
        onTertiaryAction.accept(status);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Lets the onTabChanged receiver read the tab chosen in the menu.
     */
    public int getTab() {
        return selectedTab;
    }

    @Override
    protected MenuConfig headerCell() {
        // The menu uses onMenuItemSelected for picks and checkSelectedTab to mark the current tab.
        return new MenuConfig(MenuResources.knowledge_tabs, this::onMenuItemSelected, this::checkSelectedTab);
    }

    @Override
    public Object getItem(int index) {
        // Every position returns the same item.
        return NO_HEADER;
    }

    @Override
    public Class cellClass(int index) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "KnowledgeSection";
    }
}
