/*
 * Holds the state of the mission selection screen. It splits the session's missions into one list
 * per habitat type and shows the list of one type. It stores the chosen type, and the selected
 * mission ids of each type, in the default shared preferences under keys ending with the session
 * key. setupMissions must run first, because it sets that key and starts the grouping. A type is
 * then applied through switchHabitatType, which saves the selection of the type being left before
 * it rebuilds the visible list and its selected set. The view receives that same list and set, so
 * its checkbox changes edit this presenter's set directly.
 */
package com.dorrefen.bk.ui.game.castle.massaction.missions;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.HabitatUtils;

import app.callback2.Action;

import app.errors.SchedulerProvider;
import app.model.collections.MissionList;

import game.text.StringUtils;

import rxutil.DisposableUtils;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the presentation layer of the mission selection screen.
 */
class MissionsPresenterImpl extends AbstractBackgroundPresenter implements MissionsPresenter {

    /**
     * Missions grouped by habitat type. A mission listed for several types sits in each matching
     * list. These lists are filled only by groupMissionsByHabitat and emptied only by
     * setupMissions.
     */
    private final List<Mission> castleMissions = new ArrayList<>();
    private final List<Mission> fortressMissions = new ArrayList<>();
    private final List<Mission> cityMissions = new ArrayList<>();
    private final List<Mission> metropolisMissions = new ArrayList<>();
    /**
     * Ids of the checked missions of the visible type. The view holds a reference to this set, so
     * edits made there are seen here. filterMissions replaces it with a new set on each type
     * switch.
     */
    private Set<Integer> selectedIds = new HashSet<>();
    /**
     * Id of the type whose selection selectedIds holds. It is -1 from setupMissions until
     * loadSelection first sets it.
     */
    private int selectedType;
    /**
     * Missions of the selected type, sorted with MissionList.orderComparator(true). The list is
     * replaced, not refilled, on each switch.
     */
    private List<Mission> visibleMissions = new ArrayList<>();
    /**
     * Suffix of the preference keys the selection is stored under.
     */
    private String habitatKey;

    MissionsPresenterImpl(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }

    /**
     * Picks the preference key for a type's selected ids. Any id other than castle, fortress or
     * city falls to the metropolis key. For example, the city id with habitatKey "k" gives
     * KEY_SELECTED_CITY_MISSIONS_ARRAY_k.
     */
    private String buildPreferenceKey(int selectedType) {
        String preferenceKey;
        if (selectedType == PublicHabitat.Type.PublicType.CASTLE.id) {
            preferenceKey = "KEY_SELECTED_CASTLE_MISSIONS_ARRAY_";
        } else if (selectedType == PublicHabitat.Type.PublicType.FORTRESS.id) {
            preferenceKey = "KEY_SELECTED_FORTRESS_MISSIONS_ARRAY_";
        } else if (selectedType == PublicHabitat.Type.PublicType.CITY.id) {
            preferenceKey = "KEY_SELECTED_CITY_MISSIONS_ARRAY_";
        } else {
            preferenceKey = "KEY_SELECTED_METROPOLIS_MISSIONS_ARRAY_";
        }
        return preferenceKey + this.habitatKey;
    }

    /**
     * Rebuilds the visible list for the given type, sorts it and reloads that type's stored
     * selection. The selected set is discarded here, so the previous type's selection must be
     * saved first, as saveHabitatType does.
     */
    private void filterMissions(PublicHabitat.Type.PublicType selectedType) {
        // A new list and set are created, so the ones already passed to the view are not changed
        // on this background thread while the view still shows them.
        this.visibleMissions = new ArrayList<>();
        this.selectedIds = new HashSet<>();
        switch (selectedType) {
            case CASTLE:
                this.visibleMissions.addAll(this.castleMissions);
                break;
            case FORTRESS:
                this.visibleMissions.addAll(this.fortressMissions);
                break;
            case CITY:
                this.visibleMissions.addAll(this.cityMissions);
                break;
            case METROPOLIS:
                this.visibleMissions.addAll(this.metropolisMissions);
                break;
            default:
                // Reached only for a type value that has no case above.
                throw new IllegalArgumentException(
                        "If it was added 4th habitat type, missions for it also should be added here");
        }
        Collections.sort(this.visibleMissions, MissionList.orderComparator(true));
        // Runs after the list is filled, because with nothing stored loadSelection selects every
        // visible mission.
        loadSelection(selectedType.id);
    }

    /**
     * Stores the new type as the one setupMissions restores next time. It then saves the selection
     * of the type still recorded in selectedType before filterMissions switches to the new type.
     */
    private void saveHabitatType(PublicHabitat.Type.PublicType habitatType) {
        String key = "KEY_SELECTED_MISSION_HABITAT_TYPE_" + this.habitatKey;
        ResourceManager.getInstance().getDefaultPreferences().edit().putInt(key, habitatType.id)
                       .apply();
        saveSelection(() -> filterMissions(habitatType));
    }

    /**
     * Hands the current list and set to the view, and does nothing when no view is attached.
     */
    private void showMissions(PublicHabitat.Type.PublicType habitatType) {
        if (this.view != null) {
            ((MissionsView) this.view).showContent(this.visibleMissions, this.selectedIds, habitatType);
        }
    }

    /**
     * Adds every visible mission id to the selection. This serves both "select all" and the
     * default for a type that has no stored selection.
     */
    private void collectSelectedIds() {
        for (Mission mission : this.visibleMissions) {
            this.selectedIds.add(mission.getId());
        }
    }

    /**
     * A mission with no habitat types is skipped, and a type id that matches none of the four
     * types is ignored. The double cast lets the MissionList be iterated as Mission objects.
     */
    private void groupMissionsByHabitat(@NonNull MissionList missions) {
        for (Mission mission : (Iterable<Mission>) (Iterable<?>) missions) {
            if (!ArrayUtils.isEmpty(mission.habitatTypeArray)) {
                for (int habitatType : mission.habitatTypeArray) {
                    if (PublicHabitat.Type.PublicType.CASTLE.id == habitatType) {
                        this.castleMissions.add(mission);
                    } else if (PublicHabitat.Type.PublicType.FORTRESS.id == habitatType) {
                        this.fortressMissions.add(mission);
                    } else if (PublicHabitat.Type.PublicType.CITY.id == habitatType) {
                        this.cityMissions.add(mission);
                    } else if (PublicHabitat.Type.PublicType.METROPOLIS.id == habitatType) {
                        this.metropolisMissions.add(mission);
                    }
                }
            }
        }
    }

    @Override
    public void saveSelection(Action updateScreenCallback) {
        // While the type is -1, nothing is stored, so the empty set left by setupMissions never
        // replaces a stored selection. The ids are written as one string, which loadSelection
        // parses back.
        if (this.selectedType != -1) {
            String key = buildPreferenceKey(this.selectedType);
            ResourceManager.getInstance().getDefaultPreferences().edit()
                           .putString(key, StringUtils.intArrayToString(ArrayUtils.toIntArray(this.selectedIds))).apply();
        }
        // Runs after apply(), which updates the in-memory preferences at once, so a later read of
        // the key sees the new ids.
        if (updateScreenCallback != null) {
            updateScreenCallback.call();
        }
    }

    @Override
    public void setupMissions(@NonNull MissionList missions,
                              HabitatUtils.HabitatTypeFlags availableTypes, String key) {
        // Resets all state from an earlier setup; without this, missions would be grouped into the
        // lists a second time.
        this.castleMissions.clear();
        this.fortressMissions.clear();
        this.cityMissions.clear();
        this.metropolisMissions.clear();
        this.selectedIds.clear();
        this.selectedType = -1;
        this.habitatKey = key;

        // The stored type is used only if it is still available. Otherwise, and when nothing was
        // stored (-1), availableTypes.getType() chooses. For example, a stored fortress id with
        // fortress no longer available falls through to getType().
        String habitatTypeKey = "KEY_SELECTED_MISSION_HABITAT_TYPE_" + key;
        int selectedHabitat = ResourceManager.getInstance().getDefaultPreferences()
                                             .getInt(habitatTypeKey, -1);
        PublicHabitat.Type.PublicType habitatType;
        if (availableTypes.castle && selectedHabitat == PublicHabitat.Type.PublicType.CASTLE.id) {
            habitatType = PublicHabitat.Type.PublicType.CASTLE;
        } else if (availableTypes.fortress && selectedHabitat == PublicHabitat.Type.PublicType.FORTRESS.id) {
            habitatType = PublicHabitat.Type.PublicType.FORTRESS;
        } else if (availableTypes.city && selectedHabitat == PublicHabitat.Type.PublicType.CITY.id) {
            habitatType = PublicHabitat.Type.PublicType.CITY;
        } else if (availableTypes.metropolis && selectedHabitat == PublicHabitat.Type.PublicType.METROPOLIS.id) {
            habitatType = PublicHabitat.Type.PublicType.METROPOLIS;
        } else {
            habitatType = availableTypes.getType();
        }

        // Disposes the work of any earlier setup before starting a new one.
        DisposableUtils.dispose(this.disposables);
        this.disposables = new CompositeDisposable();

        PublicHabitat.Type.PublicType type = habitatType;
        // Grouping is the first action and the type switch the second; the switch reads the lists
        // that the grouping fills.
        executeInBackgroundWithProgress(
                () -> onMissionsLoaded(missions), () -> selectHabitatType(type));
    }

    @Override
    public void restoreSelection(boolean isSelectAll) {
        // Clears the shared set in place rather than replacing it, so the sections already bound
        // to it see the change. showMissionsList then binds the list again.
        this.selectedIds.clear();
        if (isSelectAll) {
            collectSelectedIds();
        }
        if (this.view != null) {
            ((MissionsView) this.view).showMissionsList();
        }
    }

    /**
     * Records the type and adds its stored ids to selectedIds. Only when the key is missing is
     * every visible mission selected instead.
     */
    void loadSelection(int habitatType) {
        this.selectedType = habitatType;
        String key = buildPreferenceKey(habitatType);
        String idList = ResourceManager.getInstance().getDefaultPreferences()
                                       .getString(key, null);
        if (idList != null) {
            Set<Integer> setOfDeserializeIds = ArrayUtils.toSet(StringUtils.parseIntArray(idList));
            this.selectedIds.addAll(setOfDeserializeIds);
        } else {
            collectSelectedIds();
        }
    }

    private void onMissionsLoaded(MissionList missions) {
        groupMissionsByHabitat(missions);
    }

    private void selectHabitatType(PublicHabitat.Type.PublicType type) {
        switchHabitatType(type);
    }

    @Override
    public void switchHabitatType(PublicHabitat.Type.PublicType type) {
        // Saving the type and rebuilding the list and set both happen in the first action.
        // showMissions comes second, so the view receives the list and set only after they are
        // built.
        executeInBackgroundWithProgress(() -> saveHabitatType(type), () -> showMissions(type));
    }
}
