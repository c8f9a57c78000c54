/*
 * Shows a list of battle rounds from a WelveRaTarget, capped at a visible limit, with one trailing
 * load-more button row when there are more rounds than the limit. The cap is fixed at
 * construction. itemCount2, cellClass, bindCell and isItemSelectable all use the same test (not
 * complete and position at or past the limit) to pick out the button row. Round rows can offer an
 * arrival-time button that hands the target's habitat and the round date to a callback. Tapping
 * load more reports the current row count to the caller.
 */
package app.welvera;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

public final class BattleRoundSection extends Section {

    /**
     * Rows read entries with get(position), which looks up by key, so row n shows the entry stored
     * under key n.
     */
    private final SparseArray entries;
    /**
     * True when every entry fits within the limit, and then no load-more row exists. Example: 4
     * entries with a limit of 5 gives true and 4 rows.
     */
    private final boolean complete;
    /**
     * Number of round rows shown before the load-more row; the load-more row sits exactly at this
     * position.
     */
    private final int visibleLimit;
    /**
     * When true, no row gets the arrival-time button.
     */
    private final boolean compact;
    private final int viewType;

    private final ResultCallback onMore;
    private final FormattedText onArrival;
    private final WelveRaTarget source;

    private BattleRoundSection(WelveRaTarget welveRaFragment, SparseArray entries, int more, int viewType, ResultCallback onMore, ResultCallback onSelect, FormattedText onArrival, boolean compact) {
        this.source = welveRaFragment;
        this.visibleLimit = more;
        this.compact = compact;
        this.viewType = viewType;
        this.onMore = onMore;
        this.onArrival = onArrival;

        this.entries = entries;
        // Computed once from the size at construction, because the field is final and never
        // recomputed.
        this.complete = entries.size() <= more;
        // Selection forwards the tapped row position to the caller's callback.
        this.setSelectionListener(onSelect::accept);
    }

    /**
     * Returns null when the target has no battle rounds; otherwise the section wraps the target's
     * own array.
     */
    @Nullable
    public static BattleRoundSection create(WelveRaTarget welveRaFragment, int more, int viewType, ResultCallback<Integer> onMore, ResultCallback<Integer> onSelect, FormattedText<PublicHabitat, BkDeviceDate> onArrival, boolean compact) {
        if (welveRaFragment.getBattleRounds() != null) {
            return new BattleRoundSection(welveRaFragment, welveRaFragment.getBattleRounds(), more, viewType, onMore, onSelect, onArrival, compact);
        } else {
            return null;
        }
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        // The load-more row: with 7 entries and a limit of 5, index 5 lands here and gets a single
        // button.
        if (!this.complete && index >= visibleLimit) {
            ((ButtonsCell) cell).addButton(new ButtonsCell.ButtonItem(context, StringIds.loadMoreLabel)
                    .setAction(this::loadMore)
            );
        } else {
            MainCell mainCell = (MainCell) cell;
            WelveRaBattleRound entry = (WelveRaBattleRound) entries.get(index);
            mainCell.setImageRes(entry.getStatusLabel());
            // Round numbers are shown one-based, so an entry with count 0 is titled as round 1.
            mainCell.setTitle(resourceManager.getFormattedStringFromContext(context, StringIds.roundTitle, entry.getCount() + 1));

            BkDeviceDate date = entry.getDeviceDate();
            selectItem(index);

            // Without a context the subtitle is left empty instead of formatting the date.
            mainCell.setSubtitle(context != null ? DateFormatter.format(context, date) : "");

            // The arrival-time button appears only outside compact mode, for rounds whose status
            // is not 2 and whose date is still ahead.
            if (!compact && entry.getStatus() != 2 && date.after(BkDeviceDate.now())) {
                mainCell.setImageButton(DrawableIds.arrivalIcon, resourceManager.getStringFromContext(context, StringIds.selectArrivalLabel), () -> selectArrival(date));
            }
        }
    }

    /**
     * The load-more row is always selectable; round rows are selectable only while their date lies
     * in the future.
     */
    @Override
    protected boolean isItemSelectable(int position) {
        if (!this.complete && position >= visibleLimit) {
            return true;
        } else {
            WelveRaBattleRound entry = ((WelveRaBattleRound) entries.get(position));

            return entry.getDeviceDate().after(BkDeviceDate.now());
        }
    }

    private void selectArrival(BkDeviceDate date) {
        onArrival.accept(this.source.getHabitat(), date);
    }

    private void loadMore() {
        // Reports the current row count, which includes the load-more row: a limit of 5 reports 6.
        onMore.accept(itemCount2());
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return NO_HEADER;
    }

    @Override
    protected int headerResId() {
        return viewType;
    }

    @Override
    public int itemCount2() {
        // An incomplete section shows the limit plus one button row: 7 entries with a limit of 5
        // yield 6 rows, while 3 entries yield 3.
        return complete ? entries.size() : visibleLimit + 1;
    }

    @Override
    public Class cellClass(int position) {
        if (!complete && position >= visibleLimit) {
            return ButtonsCell.class;
        } else {
            return MainCell.class;
        }
    }

    @Override
    public String sectionName() {
        return "WelveRaBattleRoundSection";
    }
}
