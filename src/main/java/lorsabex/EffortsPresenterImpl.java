/*
 * Takes the session database's battle clashes and keeps those of battle type 0 that are not yet
 * past. It groups them with AllianceClashes and renders them through an EffortsView, applying
 * habitat-type and date filters read from preferences. bind stores its arguments, loads clashes,
 * reads sort and filter settings and redraws; sort and group changes are saved to preferences
 * before each redraw. A Handler posts a callback at each clash's event date, which fetches clashes
 * through RequestRunner and then reloads. Server requests run only after onResult has supplied a
 * request factory.
 */
package lorsabex;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.alliance.AllianceClashes;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.alliance.efforts.filter.HabitatFilterPresenter;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.collections.GameModel;
import app.model.collections.ModelItemList;

import mvp.MvpView;

import app.net.parse.RxNetHandlerFactory;

import app.ui.base.TimePickerDialog;

public class EffortsPresenterImpl implements EffortsPresenter {


    private EffortsView view;
    private AllianceClashes allianceClashes = new AllianceClashes();
    /**
     * bind replaces this with the grouping stored under "sorting-prefs", whose default id is 0.
     */
    private AllianceClashes.Grouping sortGroup = AllianceClashes.Group.PLAYER;
    private boolean sortAscending = true;
    /**
     * Habitat types a clash must match to pass the filter. The set stays empty until
     * loadFilterSettings runs.
     */
    private Set filterTypes = Collections.emptySet();
    private TimePickerDialog.Values filterLowerBound = TimePickerDialog.Values.getDefaultValues();
    private TimePickerDialog.Values filterUpperBound = TimePickerDialog.Values.getDefaultValues();
    private Session habitat;
    private GameModel empire;
    private DefaultValues defaultValues;
    private PreferenceStore settings;
    private final RequestRunner requestRunner = new RequestRunnerImpl();
    private RxNetHandlerFactory request;
    /**
     * Bound to the looper of the thread that builds the presenter. Expiry callbacks run there, and
     * onDestroyView removes the ones still pending.
     */
    private final Handler handler = new Handler();
    /**
     * Ids scheduleExpiry has already handled, so each clash is posted at most once until its
     * callback fires. An id is added even when its event date has passed, so such a clash is never
     * posted later.
     */
    private final Set scheduled = new HashSet();
    /**
     * Stays null until the database holds some clash list or bind substitutes an empty one.
     */
    private List clashes;


    @Override
    public void toggleSortOrder() {
        sortAscending = !sortAscending;

        if (settings != null) {
            settings.edit().putBoolean("sorting-order", sortAscending).apply();
        }

        updateView();
    }

    @Override
    public void setSortGroup(AllianceClashes.Group sortGroup) {
        this.sortGroup = sortGroup;

        if (settings != null) {
            settings.edit().putInt("sorting-prefs", sortGroup.getId()).apply();
        }

        updateView();
    }

    @Override
    public void onFilterChanged() {
        loadFilterSettings();
        updateView();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        view = null;
    }

    @Override
    public void bind(@NonNull Session habitat,
                     @NonNull GameModel model,
                     @NonNull DefaultValues defaultValues,
                     @NonNull PreferenceStore settings) {

        this.habitat = habitat;
        this.empire = model;
        this.defaultValues = defaultValues;
        this.settings = settings;

        loadClashes();

        // Null here means the database held none of the three lists. An empty model is shown and
        // the server is asked for clashes, but only if onResult has supplied a request factory.
        if (clashes == null) {
            clashes = new ArrayList(0);
            allianceClashes = new AllianceClashes();
            requestReload();
        }

        sortGroup = AllianceClashes.Group.find(settings.getInt("sorting-prefs", 0));
        sortAscending = settings.getBoolean("sorting-order", true);

        loadFilterSettings();

        updateView();
    }


    @Override
    public void onResult(@NonNull RxNetHandlerFactory requestHandlerFactory) {
        this.request = requestHandlerFactory;
    }

    public void setView(@NonNull EffortsView view) {
        this.view = view;
    }

    @Override
    public void attachObserver(MvpView context) {
        setView((EffortsView) context);
    }

    /**
     * reloadAfterChange runs only after the clashes request succeeds; it rereads the database and
     * redraws.
     */
    private void requestReload() {
        if (request != null) {
            requestRunner.execute(request, this::reloadAfterChange);
        }
    }

    private void reloadAfterChange() {
        loadClashes();
        updateView();
    }

    private void onClashExpired(@NonNull final AllianceClash clash) {
        scheduled.remove(clash.getId());
        requestReload();

    }

    private void scheduleExpiry(AllianceClash clash) {

        if (clash.getEventDate() == null) {
            return;
        }

        if (scheduled.contains(clash.getId())) {
            return;
        }

        scheduled.add(clash.getId());
        final BkDeviceDate eventDate = clash.getEventDate();

        // Only future dates are posted, delayed by the remaining milliseconds. For example, an
        // event 90000 ms away fires onClashExpired after 90 s, which drops the id and fetches
        // again.
        if (eventDate != null && eventDate.after(BkDeviceDate.now())) {
            handler.postDelayed(() -> onClashExpired(clash), clash.getEventDate().remainingMillis());
        }

    }

    private void scheduleAllExpiries() {
        if (clashes != null) {
            for (AllianceClash clash : (List<AllianceClash>) clashes) {
                scheduleExpiry(clash);
            }
        }
    }

    private void loadClashes() {

        if (habitat == null) {
            return;
        }

        List support = habitat.getDatabase().getSupportClashes();
        List info = habitat.getDatabase().getInfoClashes();
        List battle = habitat.getDatabase().getBattleClashes();

        // Only the battle list feeds the model; the support and info lists only decide whether to
        // rebuild. When all three are null, the previous clashes stay.
        if (support != null || battle != null || info != null) {
            clashes = battle != null ? filterActiveClashes(battle) : new ArrayList(0);
            allianceClashes = new AllianceClashes(clashes);
        }

        scheduleAllExpiries();
    }

    private List filterActiveClashes(List items) {

        List result = new ArrayList(items.size());

        for (AllianceClash clash : (List<AllianceClash>) items) {
            if (clash.getBattleType() == 0 && !clash.isBeforeDate(BkDeviceDate.now())) {
                result.add(clash);
            }
        }

        return result;
    }

    private void loadFilterSettings() {

        final List<PublicHabitat.Type.PublicType> types = PublicHabitat.Type.PublicType.getAvailableTypes();

        final Set<PublicHabitat.Type.PublicType> filterTypes = new HashSet<>();
        for (final PublicHabitat.Type.PublicType type : types) {

            String key = HabitatFilterPresenter.habitatTypeKey(type.id);
            // A type counts as selected unless its preference is stored as false. With no
            // settings, every available type passes.
            boolean selected = settings == null || settings.getBoolean(key, true);
            if (selected) {
                filterTypes.add(type);
            }
        }
        this.filterTypes = filterTypes;

        if (settings != null) {
            // Each bound reads 0 ms when it was never saved.
            filterLowerBound = TimePickerDialog.Values.fromMillis(settings.getLong("support-bridge=filter-bottom-bound", 0L));
            filterUpperBound = TimePickerDialog.Values.fromMillis(settings.getLong("support-bridge=filter-upper-bound", 0L));
        }
    }

    /**
     * A bound equal to the default values is ignored. Otherwise the event must lie strictly after
     * the lower bound and strictly before the upper one: with a lower bound of 10:00, a clash at
     * exactly 10:00 is hidden.
     */
    private Boolean matchesFilter(AllianceClash clash) {
        boolean show = filterTypes.contains((clash.getHabitat().getPublicType()));
        if (show) {
            if (!filterLowerBound.equals(TimePickerDialog.Values.getDefaultValues())) {
                if (!BkDeviceDate.fromMillis(filterLowerBound.toMillis()).before(clash.getEventDate())) {
                    show = false;
                }
            }
            if (show && !filterUpperBound.equals(TimePickerDialog.Values.getDefaultValues())) {
                if (!BkDeviceDate.fromMillis(filterUpperBound.toMillis()).after(clash.getEventDate())) {
                    show = false;
                }
            }
        }
        return show;
    }

    private void updateView() {
        if (view == null) {
            return;
        }

        view.clearItems();

        Map clashes = null;

        // When REGIONS is chosen but featureRegion is off, the plain groupBy is used. A missing
        // model gives an empty region list.
        if (sortGroup == AllianceClashes.Group.REGIONS && (defaultValues != null && defaultValues.featureRegion)) {
            ModelItemList regionIdentifiers = empire != null ? empire.regions : new ModelItemList(0);
            clashes = allianceClashes.groupBy(sortGroup, sortAscending, habitat, regionIdentifiers);
        } else {
            clashes = allianceClashes.groupBy(sortGroup, sortAscending);
        }

        // Type filtering counts as off only when the selected set is as large as the available
        // list. Unticking one of five types, for example, makes hasFilters true.
        boolean isAllTypes = filterTypes.size() == PublicHabitat.Type.PublicType.getAvailableTypes().size();
        boolean isNoDateFilter = filterLowerBound.equals(TimePickerDialog.Values.getDefaultValues()) && filterUpperBound.equals(TimePickerDialog.Values.getDefaultValues());

        boolean hasFilters = !isAllTypes || !isNoDateFilter;

        if (hasFilters) {
            view.addLoading();

            Map filtered = new LinkedHashMap();
            for (AllianceClashes.Section section : (Set<AllianceClashes.Section>) clashes.keySet()) {
                List items = (List) clashes.get(section);
                // Sections whose list is null, or empty after filtering, are left out.
                // LinkedHashMap keeps the section order that groupBy produced.
                if (items == null) continue;
                items = kotlin.collections.CollectionsKt.filter(items, clash -> matchesFilter((AllianceClash) clash));

                if (!items.isEmpty()) {
                    filtered.put(section, items);
                }
            }
            view.showClashes(filtered);
        } else {
            view.showClashes(clashes);
        }


        // Sections are handed to the view only after showClashes has filled them. Highlighting the
        // grouping comes last.
        view.showItems();
        view.highlightGroup(sortGroup);
    }
}
