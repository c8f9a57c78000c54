/*
 * Hosts the alliance reservation settings screen and acts as its own ReservationSettingsScreen for
 * ReservationSettingsPresenter. onLoadData passes the alliance's stored reservation count and
 * duration to the presenter, which answers with showReservationSettings. The fragment then lays
 * out sliders followed by one section per non-empty sharing group, and slider moves and apply
 * clicks go back to the presenter. Back presses ask the presenter to confirm changes;
 * notifySettingChanged then posts a fragment result and closes the screen.
 */
package castle;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.network.AllianceDiplomacyFragment;
import app.section.Section;
import rows.AllianceReservationSection;
import app.sections3.ReservationSliderSection;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.OwnAlliance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import events.HiddenAlliancesEvent;
import events.ReservationChangedEvent;

public class ReservationSettingsFragment
    extends BaseMvpFragment<ReservationSettingsView, ReservationSettingsScreen>
    implements ReservationSettingsScreen {

    /**
     * Starts false. notifySettingChanged sets it, so the next onBackPressed returns the base
     * result instead of confirming again.
     */
    private boolean settingChanged;
    private Set selectedIds;

    public ReservationSettingsFragment() {
        this.settingChanged = false;
    }

    private void addDetailItems(Map map, List items) {
        if (!FragmentUtils.isSessionConnected(this.session)) {
            return;
        }
        OwnAlliance player = this.session.session.getPlayer().getAlliance2();
        // Only runs for a connected session. The map's keys must be Integer, since each becomes
        // the section's int argument, and sections follow the map's iteration order.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            List reservations = (List) entry.getValue();
            if (!reservations.isEmpty()) {
                items.add(new AllianceReservationSection(
                    reservations,
                    player,
                    ((Integer) entry.getKey()).intValue(),
                    item -> this.openSettingsFor(item.intValue())
                ));
            }
        }
    }

    private void onSlotXChanged(Integer slotX) {
        if (this.presenter != null) {
            this.presenter.setSlotX(slotX);
        }
    }

    private void onSlotYChanged(Integer slotY) {
        if (this.presenter != null) {
            this.presenter.setSlotY(slotY);
        }
    }

    private void onApplyClicked() {
        if (this.presenter != null) {
            this.presenter.showSummary();
        }
    }

    @Override 
    public void showReservationSettings(Map map, Set set, int slotX, int slotY) {
        this.selectedIds = set;
        ArrayList list = new ArrayList();

        // The slider section always comes first, and setSections replaces whatever was shown
        // before.
        list.add(
            new ReservationSliderSection(
                slotX, 
                slotY, 
                20, 
                30, 
                StringIds.reservationCountLabel, 
                StringIds.reservationDurationLabel, 
                value -> this.onSlotXChanged((Integer) value), 
                value -> this.onSlotYChanged((Integer) value), 
                () -> this.onApplyClicked()
            )
        );

        this.addDetailItems(map, list);
        this.contentHelper.setSections(
            (Section[]) list.toArray(new Section[0])
        );
    }

    @Override 
    public void notifySettingChanged(boolean showDialog) {
        // Without an activity nothing happens, and settingChanged stays false.
        if (getActivity() != null) {
            this.settingChanged = true;
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("SETTING_CHANGED_KEY", showDialog);
            // The result key "904" and "SETTING_CHANGED_KEY" must match whatever the parent
            // fragment listens for. The fragment closes right after posting the result, through back's
            // own handling (onBackPressed falls through now), which shows the screen below with its toolbar.
            getParentFragmentManager()
                .setFragmentResult(
                    "904", 
                    bundle
                );
            getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(
        sticky = true, 
        threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(@NonNull HiddenAlliancesEvent hiddenAlliancesEvent) {
        // The event is sticky, so it is delivered even when it was posted before this fragment
        // subscribed. Removing it afterwards stops a later subscription from receiving it again.
        if (this.presenter != null) {
            this.presenter.removeReservations(hiddenAlliancesEvent.hiddenAllianceIds);
        }
        EventBus.getDefault().removeStickyEvent(hiddenAlliancesEvent);
    }

    @Override 
    public boolean onBackPressed() {
        // On the first back press the presenter saves or reports no change,
        // ReservationChangedEvent is posted, and true is returned without waiting for the save
        // request's callback. Once notifySettingChanged has run, the base class handles back.
        if (!this.settingChanged) {
            if (this.presenter != null) {
                this.presenter.confirmChanges();
            }
            EventBus.getDefault().post(new ReservationChangedEvent());
            return true;
        }
        return super.onBackPressed();
    }

    /** The game screen's tab stacks hand the back key to their screens here (FragmentStackPager.tryHandleFragment). */
    @Override
    public boolean hasCustomMenu() {
        // Because of this, each query runs the whole back handling, including confirmChanges and
        // the posted event.
        return onBackPressed();
    }

    @Override 
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(this.session)) {
            com.dorrefen.bk.model.Player2 player = this.session.session.getPlayer();
            int habitatReservationCount = player.getAlliance2().getHabitatReservationCount();
            int habitatReservationDuration = player.getAlliance2().getHabitatReservationDuration();
            if (this.presenter != null) {
                // Argument order matters: the duration goes in as slotY and the count as slotX,
                // matching hasPendingChanges. A count of 5 and a duration of 3 give slotX 5 and
                // slotY 3.
                this.presenter.loadPlayerSettings(player, habitatReservationDuration, habitatReservationCount);
            }
        }
    }

    private void openSettingsFor(int allianceId) {
        pushFragment(ExternalAllianceDetailFragment.newInstance(allianceId));
    }

    @Override 
    protected ReservationSettingsView createPresenter() {
        return new ReservationSettingsPresenter();
    }

    @Override 
    protected ReservationSettingsScreen createView() {
        return this;
    }

    @Override 
    public void showReservedSummary() {
        // selectedIds stays null until showReservationSettings has run once.
        pushFragment(AllianceDiplomacyFragment.newInstance(this.selectedIds));
    }

    @Override 
    public String getLogTag() {
        return "CastleReservationSettingsFragment";
    }

    @Override 
    public int getTabType() {
        return 3;
    }

    @Override 
    protected int getLayoutResId() {
        return StringIds.reservationSettingsLayout;
    }
}
