/*
 * Keeps only the construction jobs of a mission list and shows them as rows; create returns null
 * rather than an empty section, so callers must handle null. Each bind reads the job's end date. A
 * running job gets a subtitle with the remaining duration and the formatted end date, plus gold
 * and crystal speed-up buttons priced from its upgrade, which is looked up in the session's game
 * state. An expired job triggers onFinished at most once per section instance and skips the
 * subtitle and buttons.
 */
package sections;

import android.content.Context;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.HabitatOrder;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;

import game.text.TextFormats;

/**
 * The habitat-expansion construction jobs running now, one row each: the habitat being built, the
 * time left and the gold and crystal speed-ups of its upgrade. A tap on a row opens the habitat.
 */
public final class BuildingKeyList extends Section {
    /**
     * The section's own copy of the filtered jobs; every position used by binding, getItem and the
     * tap handler indexes into this list.
     */
    private final List<ConstructionJob> jobs = new ArrayList<>();
    /**
     * Called with a one-element array holding the job's order id and the upgrade's speed-up cost.
     */
    private final FormattedText<String[], Integer> onCrystalSpeedup;
    private final FormattedText<String[], Integer> onGoldSpeedup;
    private final Action onFinished;
    /** onFinished runs once per section, for the first job found finished. */
    private boolean finishReported;

    /**
     * Private, so only create builds it, and the list passed here is never empty.
     */
    private BuildingKeyList(List<ConstructionJob> jobs, FormattedText<String[], Integer> onCrystalSpeedup, FormattedText<String[], Integer> onGoldSpeedup,
                            ResultCallback onOpenHabitat, Action onFinished) {
        // Copies the jobs, so later changes to the caller's list do not change the rows.
        this.jobs.addAll(jobs);
        this.onCrystalSpeedup = onCrystalSpeedup;
        this.onGoldSpeedup = onGoldSpeedup;
        this.onFinished = onFinished;
        // The habitat handed over is the job's destination, the same habitat shown in the row's
        // title.
        setSelectionListener(index -> onOpenHabitat.accept(this.jobs.get(index).getDestinationHabitat()));
    }

    /**
     * Returns null when the list holds no construction job.
     */
    public static Section create(MissionListBase jobs, FormattedText<String[], Integer> onCrystalSpeedup, FormattedText<String[], Integer> onGoldSpeedup,
                                 ResultCallback onOpenHabitat, Action onFinished) {
        // Any HabitatOrder that is not a ConstructionJob is dropped here; for example, a list of
        // two construction jobs and one other order gives two rows.
        List<ConstructionJob> constructionJobs = new ArrayList<>();
        for (HabitatOrder order : jobs) {
            if (order instanceof ConstructionJob) {
                constructionJobs.add((ConstructionJob) order);
            }
        }
        // With no construction job left, no section is created.
        return constructionJobs.isEmpty() ? null
                : new BuildingKeyList(constructionJobs, onCrystalSpeedup, onGoldSpeedup, onOpenHabitat, onFinished);
    }

    /**
     * The job's type id is looked up in the upgrades of the global game state; a null result makes
     * bindCell leave out the speed-up buttons.
     */
    private static HabitatUpgrade findUpgrade(ConstructionJob job) {
        return (HabitatUpgrade) GameSession2.getInstance().getGameState().habitatUpgrades.findById(job.getTypeId());
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell c = (MainCell) cell;
        ConstructionJob job = jobs.get(position);
        PublicHabitat habitat = job.getDestinationHabitat();
        HabitatUpgrade upgrade = findUpgrade(job);
        // True for every row but the last; with 3 jobs, rows 0 and 1 pass true and row 2 passes
        // false.
        c.setContentVisible(position < itemCount2() - 1, false);
        if (habitat != null) {
            c.setImageRes(habitat.getPublicType().res.headerImageRes());
            c.setTitle(habitat.getDisplayName());
        }
        BkDeviceDate endDate = job.getCompleteDate();
        // A null end date counts as finished, just like a date that is no longer in the future.
        if (endDate == null || !endDate.isInFuture()) {
            // The job's time ran out: the owner reloads the counts.
            if (!finishReported) {
                // The flag is set before the call, so later binds of this or any other finished
                // row do not call onFinished again.
                finishReported = true;
                onFinished.call();
            }
            return;
        }
        // Without a context the end date becomes an empty string, and the buttons below are
        // skipped as well.
        String date = context != null ? DateFormatter.format(context, endDate) : "";
        c.setSubtitle(TextFormats.formatStringPairAlt2(endDate.getFormattedDuration(), date));
        if (upgrade != null && context != null) {
            // Both buttons share this array and the cost below, so gold and crystal speed-ups get
            // the same order id and the same amount.
            String[] orderIds = {job.getOrderId()};
            int cost = upgrade.buildSpeedupCost;
            c.setImageButton(DrawableIds.goldSpeedupAction, context.getString(StringIds.goldSpeedupButton),
                    () -> onGoldSpeedup.accept(orderIds, cost));
            c.addImageButtonLeft(DrawableIds.crystalSpeedupAction, context.getString(StringIds.crystalSpeedupButton),
                    () -> onCrystalSpeedup.accept(orderIds, cost));
        }
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public int itemCount2() {
        return jobs.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "BuildingKeyList";
    }
}
