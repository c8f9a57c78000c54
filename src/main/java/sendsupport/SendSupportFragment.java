/*
 * Screen for sending supporting units from one habitat to another, with an optional transit string
 * stored under "transitId". onLoadData reads the ids from the arguments and initializes the
 * presenter. The presenter then calls the show methods, which append target, unit, transport time
 * and synchronize sections to a shared list; showProgress publishes that list and hideProgress
 * empties it. Later unit changes update the existing unit sections in place instead of rebuilding
 * the list, and section callbacks forward to the presenter when it exists.
 */
package sendsupport;

import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import app.section.Section;
import app.section2.MassAttackSynchronizeSection;
import app.support.DrawableIds;
import app.support.StringIds;
import app.combat.TransitFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.ext.exception.CombatTypeNotAvailableException;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TargetSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TransportTimeSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.UnitsSection;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;

import app.transit.TransitRequest;
import transit.TransitDataHandler;
import org.greenrobot.eventbus.EventBus;
import dialog.DialogArgs;
import events.CombatUnavailableEvent;

public class SendSupportFragment extends TransitFragment<SupportView, SupportViewContract> implements SupportViewContract {

    /**
     * Appended by the show methods in call order, pushed by showProgress, and emptied by
     * hideProgress, including on view destruction.
     */
    private final List<Section> sections = new ArrayList<>();

    /**
     * transit may be null. In that case the "transitId" key is stored with a null value and reads
     * back as null in onLoadData.
     */
    public static SendSupportFragment newInstance(int srcHabitatId, int dstHabitatId, @Nullable String transit) {
        SendSupportFragment fragment = new SendSupportFragment();

        // Capacity 3 matches the three keys put below.
        Bundle args = new Bundle(3);
        args.putInt("sourceHabitat", srcHabitatId);
        args.putString("transitId", transit);
        args.putInt("destinationHabitat", dstHabitatId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFeedbackType() {
        return StringIds.Fp;
    }

    @Override
    protected int getFabIconResId() {
        return DrawableIds.u8;
    }

    @Override
    protected void onLoadData() {
        Bundle args = getArguments();
        // Loading needs a connected session, a presenter and arguments; if any of these is
        // missing, the load is skipped silently.
        if (!FragmentUtils.isSessionConnected(SendSupportFragment.this.session) || presenter == null || args == null) {
            return;
        }
        Session session = SendSupportFragment.this.session.session;
        // Missing ids read as 0.
        int srcHabitatId = args.getInt("sourceHabitat", 0);
        int dstHabitatId = args.getInt("destinationHabitat", 0);
        String transit = getArguments() != null ? getArguments().getString("transitId") : null;

        GameSession2 game = GameSession2.getInstance();
        // The presenter gets the game state, defaults, preferences, both ids, the optional transit
        // and the session's maintenance end and last login; its callback casts the params and
        // binds them.
        presenter.initialize(game.getGameState(), game.getDefaultValues(), session, ResourceManager.getInstance().getDefaultPreferences(),
                srcHabitatId, dstHabitatId, transit, session.getMaintenanceEnd(), session.getLastLoginDate(),
                params -> bindData((TransitRequest.Params) params));
    }

    @Override
    protected SupportView createPresenter() {
        return new SupportPresenter(getSchedulerProvider());
    }

    @Override
    protected void bindTransitArgs(TransitRequest.Params args) {
        // Transit params are handled only while a session holder exists; otherwise they are
        // dropped.
        if (SendSupportFragment.this.session != null) {
            new TransitDataHandler().handle(SendSupportFragment.this.session, args);
        }
    }

    @Override
    protected SupportViewContract createView() {
        return this;
    }

    private void showSendHint() {
        showInfoMessage(287);
    }

    protected void openHabitatDialog(PublicHabitat habitat) {
        super.openHabitatDialog(habitat);
    }

    private void showTransportHint() {
        showInfoMessage(785);
    }

    /**
     * The synchronize section's chosen value goes to setSupportPercent.
     */
    private void onSupportSelected(Integer unitId) {
        if (presenter != null) {
            presenter.setSupportPercent(unitId);
        }
    }

    private void onTransportTimeChanged(BkDeviceDate time, Long modelTime) {
        if (presenter != null) {
            presenter.openTransit(time, modelTime);
        }
    }

    private void onUnitsChanged(SparseIntArray units) {
        if (presenter != null) {
            presenter.setSelectedUnits(units);
        }
    }

    @Override
    public void showSupportEnabled(boolean show) {
        // Swaps the state of adapter slot 2 between the loading resource and the normal layout
        // resource, the same id getFabIconResId returns.
        int resId = show ? DrawableIds.a2 : DrawableIds.u8;
        contentHelper.setIconAt(2, resId);
    }

    @Override
    public void showUnitCounts(CategorizedUnits categorizedUnits, SparseIntArray units) {
        // One unit section per category, in the order getCategories returns them, each reporting
        // changes through onUnitsChanged.
        for (CategorizedUnits.Category category : categorizedUnits.getCategories()) {
            UnitsSection unitsSection = UnitsSection.create(units, category, false, u -> onUnitsChanged((SparseIntArray) u), null);
            sections.add(unitsSection);
        }
    }

    @Override
    public void showHabitat(PublicHabitat target, DialogArgs dialogArgs) {
        String dialogName = dialogArgs != null ? dialogArgs.getText(getContext()) : null;
        sections.add(new TargetSection(target, StringIds.Yp, dialogName, null,
                this::showSendHint, h -> openHabitatDialog((PublicHabitat) h)));
    }

    @Override
    public void showTransit(Transit transit, boolean timeFrozen) {
        // Kept in the inherited transportTimeSection field as well as in the list.
        transportTimeSection = new TransportTimeSection(transit, false, timeFrozen, (t, m) -> onTransportTimeChanged((BkDeviceDate) t, (Long) m), this::showTransportHint);
        sections.add(transportTimeSection);
    }

    @Override
    public void showSupportPercent(int initialValue) {
        // Its selection is routed to onSupportSelected.
        sections.add(new MassAttackSynchronizeSection(initialValue, StringIds.Fn, this::onSupportSelected));
    }

    @Override
    public void showCategorizedUnits(CategorizedUnits categorizedUnits, SparseIntArray units) {
        // Each existing unit section is refreshed with the category for its own combat type, then
        // the presenter gets the new selection. If a combat type is missing, the exception stops
        // the loop: sections refreshed so far stay refreshed, the presenter is not updated, and a
        // CombatUnavailableEvent is posted on the default EventBus.
        try {
            for (Section section : sections) {
                if (section instanceof UnitsSection) {
                    UnitsSection unitsSection = (UnitsSection) section;
                    unitsSection.updateUnits(categorizedUnits.getCategory(unitsSection.getCategorizedUnits().getCombatType()), units);
                    contentHelper.updateSection(unitsSection);
                }
            }
            if (presenter != null) {
                presenter.setSelectedUnits(units);
            }
        } catch (CombatTypeNotAvailableException e) {
            EventBus.getDefault().post(new CombatUnavailableEvent());
        }
    }

    @Override
    public void hideProgress() {
        // Only empties the list; what contentHelper already shows is left untouched.
        sections.clear();
    }

    @Override
    public void showProgress() {
        // Hands every collected section, in order, to the content helper.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    @Override
    public String getLogTag() {
        return "SendSupportFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps sections from the old view out of the next one.
        hideProgress();
    }
}
