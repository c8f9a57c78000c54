/*
 * Shows the arrival time finder screen as a list of sections and turns user input into presenter
 * calls. The presenter calls setupSections to build a settings section, then either a transit info
 * section or a troop movement summary, then the castle list. It calls showTimePicker to open a
 * date or duration dialog, whose result goes back through setArrivalDate. The arguments bundle
 * also holds state: the habitat id, the chosen time type and one stored time per type. A unit
 * picker launcher is registered in onCreateView and unregistered in onDestroyView, and picked
 * units reach the presenter through selectUnit.
 */
package com.dorrefen.bk.ui.game.castle.map.arrivaltime.base;

import app.units.UnitsSelectionFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;

import app.attack2.SendAttackFragment;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import habitatinfo.CastleInfoSection;
import app.cyrerio.CyreRioFragment;
import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import sections.ArrivalTimeCastlesSection;
import sections.SettingsSection;
import sendsupport.SendSupportFragment;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.sections.TroopMovementSummarySection;
import com.dorrefen.bk.ui.game.castle.units.TroopMovementFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.DateTimeDialogs;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseArrivalTimeFragment<P extends BaseArrivalTimePresenter2, V extends BaseArrivalTimeView> extends BaseMvpFragment<P, V> implements BaseArrivalTimeView {
    /**
     * Opens the unit selection screen. It stays null until onCreateView runs, so pickUnit does
     * nothing before then.
     */
    private androidx.activity.result.ActivityResultLauncher unitLauncher;
    /**
     * Read from the "habitat_id" argument in onCreateView, or 0 when there are no arguments. It is
     * passed on to the attack, support, resource and troop movement screens.
     */
    protected int habitatId;
    /**
     * Set by setupSections only when the transit feature is on, and read by showTroopSelection
     * when the transit section is tapped.
     */
    private int transitIndex;

    /**
     * Stores the given time for the type, or returns the stored one if the given time is -1.
     */
    private long resolveTime(long arrivalTime, BaseArrivalTimePresenter.ArrivalTimeType type) {
        // A value of -1 means reuse the stored time. For a type with id 3, a call with 5000 stores
        // 5000 under key "3", and a later call with -1 returns 5000. With nothing stored, or with
        // no arguments, it returns 0.
        if (arrivalTime != -1) {
            if (getArguments() != null) {
                getArguments().putLong(String.valueOf(type.getId()), arrivalTime);
            }
        } else {
            arrivalTime = getArguments() != null ? getArguments().getLong(String.valueOf(type.getId()), 0) : 0;
        }
        return arrivalTime;
    }

    private void onUnitSelected(ActivityResult activityResult) {
        // Only a confirmed result with data counts. If the "unitExtra" extra is missing, the
        // presenter receives unit id 0.
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
            P presenter = this.presenter;
            if (presenter != null) {
                int selectedUnitId = activityResult.getData().getIntExtra("unitExtra", 0);
                ((BaseArrivalTimePresenter2) presenter).selectUnit(selectedUnitId);
            }
        }
    }

    private boolean onMenuItemClicked(MenuItem menuItem) {
        int id = menuItem.getItemId();
        boolean handled = false;
        // Reset counts as handled only when there are sections to clear. The submit item reverses
        // the list order through the presenter.
        if (id == MenuIds.action_reset) {
            if (contentHelper.getSectionCount() > 0) {
                contentHelper.reset();
                handled = true;
            }
        } else if (id == MenuIds.action_submit) {
            P presenter = this.presenter;
            if (presenter != null) {
                presenter.toggleReversed();
                handled = true;
            }
        }
        return handled;
    }

    private void onRefreshClicked() {
        P presenter = this.presenter;
        if (presenter != null) {
            presenter.refresh();
        }
    }

    private void onHabitatAction(BaseArrivalTimePresenter.CyvoTix.Type actionType) {
        P presenter = this.presenter;
        if (presenter != null) {
            presenter.performHabitatAction(actionType);
        }
    }

    /**
     * Both the duration picker and the date picker feed the same presenter call, passing the
     * picked value's getTime().
     */
    private void onTransportTimeSelected(BkDeviceDate bkDate) {
        P presenter = this.presenter;
        if (presenter != null) {
            ((BaseArrivalTimePresenter2) presenter).setArrivalDate(bkDate.getTime());
        }
    }

    private void onArrivalDateSelected(BkDeviceDate bkDate) {
        P presenter = this.presenter;
        if (presenter != null) {
            ((BaseArrivalTimePresenter2) presenter).setArrivalDate(bkDate.getTime());
        }
    }

    private void openHabitatAction(final OwnedHabitat habitat, final BaseArrivalTimePresenter.CyvoTix.Type actionType) {
        // The habitat is made current first, so the next screen works with it. ATTACK, SUPPORT and
        // SEND_RESOURCES each open their own screen with the habitat's getId2() value and this
        // screen's habitatId; any other type opens nothing.
        selectHabitat(habitat);

        final int targetId = habitat.getId2();
        switch (actionType) {
            case ATTACK:
                showFragment(SendAttackFragment.newInstance(targetId, habitatId, null));
                break;
            case SUPPORT:
                showFragment(SendSupportFragment.newInstance(targetId, habitatId, null));
                break;
            case SEND_RESOURCES:
                showFragment(CyreRioFragment.newInstance(targetId, habitatId));
                break;
        }
    }

    private void onTimeTypeSelected(BaseArrivalTimePresenter.ArrivalTimeType type) {
        if (getArguments() != null) {
            // Remembers the chosen type, then hands the presenter the time last stored for it.
            // That is 0 if none was stored, since Bundle.getLong defaults to 0.
            getArguments().putInt("timeType", type.getId());
            if (presenter != null) {
                long storedDate = getArguments().getLong(String.valueOf(type.getId()));
                ((BaseArrivalTimePresenter2) presenter).setArrivalTime(storedDate, type);
            }
        }
    }

    private void selectHabitat(OwnedHabitat habitat) {
        if (session != null) {
            session.session.setHabitatList(habitat);
        }
        FragmentActivity activity = getActivity();
        // Assumes the host activity is a GameActivity; the cast throws otherwise.
        if (activity != null) {
            ((GameActivity) activity).loadAllianceBuildings();
        }
    }

    @Override
    public void setupSections(PublicHabitat habitat, final BaseArrivalTimePresenter.ArrivalTimeType timeType, final Unit unit, long time, List castles, int unitImageRes, int habitatIndex, BaseArrivalTimePresenter.CyvoTix actionCallback, BaseArrivalTimePresenter.CyvoTix.Type actionType, int transitIndex, SparseIntArray unitCounts, SparseIntArray resourceCounts) {
        // Without a unit, nothing is rebuilt and the current sections are left as they are.
        if (unit == null) {
            return;
        }

        if (getArguments() != null) {
            getArguments().putInt("timeType", timeType.getId());
        }

        List<Section> sections = new LinkedList<>();
        // resolveTime stores a new time for this type, or supplies the stored one when time is -1.
        sections.add(new SettingsSection(unit, timeType, (Object o) -> pickUnit((Unit) o), (Object o) -> onTimeTypeSelected((BaseArrivalTimePresenter.ArrivalTimeType) o), () -> onRefreshClicked(), resolveTime(time, timeType), unitImageRes, () -> showHelpPage()));

        // The transit section takes priority. When the session is connected and has the "Transit"
        // feature, the summary section is not added even if counts are present.
        if (FragmentUtils.isSessionConnected(session) && session.session.hasFeature("Transit")) {
            this.transitIndex = transitIndex;
            Section transitTimeSection = new CastleInfoSection(true, session.session.getPlayer(), session.session.getHabitatList(), () -> showTroopSelection());
            sections.add(transitTimeSection);
        } else if ((unitCounts != null && unitCounts.size() > 0) || (resourceCounts != null && resourceCounts.size() > 0)) {
            sections.add(new TroopMovementSummarySection(actionType, unitCounts, resourceCounts));
        }

        Section nearbyHabitatSection = new ArrivalTimeCastlesSection(castles, timeType, (h, t) -> openHabitatAction((OwnedHabitat) h, (BaseArrivalTimePresenter.CyvoTix.Type) t), t -> onHabitatAction((BaseArrivalTimePresenter.CyvoTix.Type) t), actionType, actionCallback);
        sections.add(nearbyHabitatSection);

        // The section order is settings, then at most one of transit or summary, then the castles.
        contentHelper.setSections(sections.toArray(new Section[0]));
        // A habitatIndex of -1 means no extra cell. Otherwise the content helper inserts a cell
        // into the castle section at habitatIndex + 1, so index 2 gives position 3.
        if (habitatIndex != -1) {
            contentHelper.insertCell(nearbyHabitatSection, habitatIndex + 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The launcher lives with the view and is unregistered in onDestroyView, so a recreated
        // view registers a new one.
        unitLauncher = createUnitLauncher();
        habitatId = getArguments() != null ? getArguments().getInt("habitat_id") : 0;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        androidx.activity.result.ActivityResultLauncher launcher = unitLauncher;
        if (launcher != null) {
            launcher.unregister();
        }
    }

    @Override
    public void showTimePicker(BaseArrivalTimePresenter.ArrivalTimeType timeType, long time) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
            // Arrival time uses a date picker that starts now when time is 0. It is capped at now
            // plus the server's maximum arrival days.
            if (timeType == BaseArrivalTimePresenter.ArrivalTimeType.ARRIVAL_TIME) {
                // Arrival day time view
                long maxTime = TimeUnit.DAYS.toMillis(defaultValues.arrivalTimeFinderMaximumArrivalTimeInDays);
                DateTimeDialogs.showDatePickerFrom(activity, bkDate -> onArrivalDateSelected((BkDeviceDate) bkDate), time == 0 ? BkDeviceDate.now() : BkDeviceDate.fromMillis(time), BkDeviceDate.fromMillis(BkDeviceDate.now().getTime() + maxTime));
            } else {
                // transport time view
                long baseTime = time == 0 ? TimeUnit.HOURS.toMillis(2) : time;
                // A time of 0 defaults to two hours. The duration is split into whole hours and
                // leftover minutes: 9,000,000 ms gives 2 hours, leaving 1,800,000 ms, which is 30
                // minutes.
                int hours = (int) TimeUnit.MILLISECONDS.toHours(baseTime);
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes((int) (baseTime - TimeUnit.HOURS.toMillis(hours)));
                // The picker's maximum is an int count of milliseconds, derived from the server's
                // maximum transport hours.
                int maxTime = (int) TimeUnit.HOURS.toMillis(defaultValues.arrivalTimeFinderMaximumTransportTimeInHours);
                DateTimeDialogs.showDurationPicker(activity, StringIds.transport_time, bkDate -> onTransportTimeSelected((BkDeviceDate) bkDate), maxTime, hours, minutes);
            }
        }
    }

    private androidx.activity.result.ActivityResultLauncher createUnitLauncher() {
        return registerForActivityResult(new StartActivityForResult(), (ActivityResult s) -> onUnitSelected(s));
    }

    private void pickUnit(final Unit unitType) {
        if (unitType == null) {
            return;
        }

        // Sends the current unit's id to the selection screen; the chosen id comes back through
        // onUnitSelected.
        if (unitLauncher != null) {
            final Intent intent = ModalActivity.IntentBuilder.from(this).withArguments(UnitsSelectionFragment.newInstance(unitType.getId())).build(UnitsSelectionFragment.class);
            unitLauncher.launch(intent);
        }
    }

    private void showHelpPage() {
        showErrorMessage(582);
    }

    @Override
    protected int getTitleResId() {
        return StringIds.arrival_time_finder;
    }

    @Override
    public int getNavigationIndex() {
        return 1;
    }

    @Override
    public MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.arrival_time, this::onMenuItemClicked);
    }

    private void showTroopSelection() {
        // Uses the transit index saved by setupSections, which is 0 if the transit branch never
        // ran.
        showFragment(TroopMovementFragment.newInstance5(habitatId, false, transitIndex));
    }

}
