/*
 * Runs the restock mass action screen. It creates the presenter, builds a summary section and a
 * habitat section from the presenter's data, and shows cost confirmations. onLoadData connects the
 * presenter to the request holder and initializes it with the session, and changes in the header,
 * summary and habitat rows are forwarded to the presenter. The presenter later calls confirmAction
 * or confirmPremiumAction with a cost, a duration and an action. The fragment shows these through
 * a popup controller that exists only between onCreateView and onDestroyView.
 */
package pellanex;

import app.callback2.Action;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cyvotix.TroopActionListener;
import dialog.DialogArgs;
import app.cyvotix.ActionHandlerImpl;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import massaction2.MassActionFragment;

import ui.goldpopup.GoldPopUp;

public class PellaNexMassActionFragment
        extends MassActionFragment<PellaNexMassActionPresenterContract, PellaNexMassActionViewContract>
        implements PellaNexMassActionViewContract {
    
    /**
     * Created in onCreateView and cleared in onDestroyView; confirmations are dropped while it is
     * null.
     */
    private TroopActionListener popupController;
    
    @Override
    public String getLogTag() {
        return "PellaNexMassActionFragment";
    }
    
    @Override
    protected PellaNexMassActionViewContract createView() {
        return this;
    }
    
    @Override
    protected PellaNexMassActionPresenterContract createPresenter() {
        return new PellaNexMassActionPresenter(getSchedulerProvider());
    }
    
    @Override
    protected void onLoadData() {
        // Nothing is initialized while the session is disconnected or before the presenter exists.
        if (FragmentUtils.isSessionConnected(session)) {
            if (presenter != null) {
                // The presenter sends network requests only through this listener and skips them
                // while it is null.
                presenter.setListener(getRequestHolder());
                presenter.initialize(session.session,
                        GameSession2.getInstance(),
                        session.session.getToken(),
                        GameSession2.getInstance().hasGlobalSilver());
            }
        }
    }
    
    @Override
    public int getTitleResId() {
        return StringIds.fill_res_stock_title;
    }
    
    protected int getHelpTextRes() {
        return StringIds.fill_res_stock_help;
    }
    
    @Override
    protected void onSetupModalRecyclerView(ViewGroup headerLayout, LayoutInflater inflater) {
        // Header button; selecting it calls onHeaderSelectionChanged, which starts the presenter's
        // price request.
        contentHelper.addFab(new FabContent(2,
                this::onHeaderSelectionChanged, getLayoutRes(), inflater,
                headerLayout));
    }
    
    protected int getLayoutRes() {
        return DrawableIds.fill_res_stock_icon;
    }
    
    @Override
    public void setSections(List sectionHabitats, Set habitats,
            SparseArray habitatMassActionInfoSet,
            Set flaggedHabitats) {
        // The summary section comes first, then the habitat section. The habitat section is null
        // when there are no habitats, and that null is still added to the array.
        List<Section> sections = new ArrayList<>();
        // The callbacks arrive untyped, so they are cast to the public type, the habitat and
        // Boolean before reaching the presenter.
        sections.add(new PellaNexSummarySection(sectionHabitats, habitats, flaggedHabitats,
                (data, selected) -> onPublicTypeChanged((PublicHabitat.Type.PublicType) data,
                        (Boolean) selected)));
        sections.add(PellaNexHabitatsSection.createIfNotEmpty(sectionHabitats, habitats,
                habitatMassActionInfoSet,
                (habitat, selected) -> onHabitatChanged((OwnedHabitat) habitat, (Boolean) selected)));
        contentHelper.setSections(sections.toArray(new Section[0]));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            
        // A new controller is created for each view and attached with this fragment as its
        // observer.
        popupController = new ActionHandlerImpl();
        popupController.attachObserver(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        // The base view is torn down first, and then the controller is released so that later
        // confirmations are ignored.
        super.onDestroyView();
        if (popupController != null) {
            popupController.onDestroyView();
            popupController = null;
        }
    }
    
    @Override
    public void confirmAction(int totalResources, int totalTime, Action action) {
        if (FragmentUtils.isSessionConnected(session) && popupController != null) {
            // The priced amount is used as the cost shown and passed to the controller; the
            // player's current gold is shown beside it.
            int withdrawalCost = totalResources;
            int gold = session.session.getPlayer().getGold();
            
            DialogArgs query = buildTimeCostText(totalTime, withdrawalCost, gold);
            popupController.onTimedAction(query, withdrawalCost, action);
        }
    }
    
    @Override
    public void confirmPremiumAction(int totalResources, int totalTime, Action action) {
        if (FragmentUtils.isSessionConnected(session) && popupController != null) {
            int gold = session.session.getPlayer().getGold();
            DialogArgs title = new DialogArgs(StringIds.fill_res_stock_confirm_title);
            DialogArgs query = buildTimeCostText(totalTime, totalResources, gold);
            
            // The last argument is true only when gold covers the cost, e.g. false for 120 gold
            // against a cost of 150.
            GoldPopUp.ActionButton actionButton =
                    new GoldPopUp.ActionButton(DrawableIds.gold_icon,
                            StringIds.fill_res_stock_confirm_button,
                            totalResources,
                            gold >= totalResources);
                            
            popupController
                    .onTypedAction(title, query, gold, actionButton, action);
        }
    }
    
    /**
     * Builds nested dialog text from the cost with current gold and the duration in minutes.
     * Example: 150 seconds becomes 2 minutes, because toMinutes truncates.
     */
    private DialogArgs buildTimeCostText(int totalTime, int cost,
            int current) {
        DialogArgs query1 =
                new DialogArgs(StringIds.gold_cost_format, cost, current);
        DialogArgs query2 = new DialogArgs(StringIds.duration_minutes_format,
                TimeUnit.SECONDS.toMinutes(totalTime));
        return new DialogArgs(StringIds.cost_and_duration_format, query1, query2);
    }
    
    /**
     * This handler and the two below do nothing until the presenter exists.
     */
    private void onHeaderSelectionChanged() {
        if (presenter != null) {
            presenter.onSelectionChanged();
        }
    }
    
    private void onPublicTypeChanged(PublicHabitat.Type.PublicType data, Boolean selected) {
        if (presenter != null) {
            presenter.selectPublicType(data, selected);
        }
    }
    
    private void onHabitatChanged(OwnedHabitat habitat, Boolean selected) {
        if (presenter != null) {
            presenter.onHabitatSelected(habitat, selected);
        }
    }
}
