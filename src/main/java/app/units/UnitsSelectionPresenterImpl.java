/*
 * Loads the model's unit ids on the background scheduler, groups them with
 * Unit.createCombatTypeMap, and delivers the sorted map to the view on the main thread. The map,
 * selected id and sort flag are shared: a finished load, setSelectedUnit and toggleSortOrder all
 * redraw through updateView, which does nothing while no view is attached. onDestroyView detaches
 * the view and cancels any pending load.
 */
package app.units;

import app.errors.SchedulerProvider;

import app.model.collections.GameModel;
import app.model.collections.AbstractModelList;
import app.model.collections.UnitList;

import com.dorrefen.bk.model.server.Unit;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rxutil.DisposableUtils;

import mvp.MvpView;

import io.reactivex.Maybe;

import io.reactivex.disposables.Disposable;

import app.log.Logger;

public class UnitsSelectionPresenterImpl implements UnitsSelectionPresenter
{
    private Disposable loadSubscription;
    /**
     * -1 means none; updateView then picks the first unit of the first shown group and keeps that
     * id across later toggles.
     */
    private int selectedUnitId;
    private UnitsSelectionView view;
    private GameModel unitsSource;
    /**
     * Starts as an empty TreeMap so updateView works before a load finishes.
     */
    private NavigableMap sortedUnits;
    /**
     * Descending order shows descendingMap, a reversed view of the same map rather than a copy.
     */
    private final AtomicBoolean ascending;
    private final SchedulerProvider provider;

    UnitsSelectionPresenterImpl(SchedulerProvider provider)
    {
        TreeMap treeMap = new TreeMap<>();
        sortedUnits = treeMap;
        ascending = new AtomicBoolean(true);
        this.provider = provider;
    }

    private void onError(Throwable error)
    {
        if (view != null)
        {
            view.onFailure(error);
        } else
        {
            Logger.tag("UnitsSelectionPresenter").e(error);
        }
    }

    private Maybe loadUnitIds()
    {
        // subscribeOn runs collectUnitIds on the background scheduler and observeOn keeps
        // buildUnitMap there; loadUnits then hops to the main thread.
        return createUnitIdsSource().observeOn(this.provider.background())
                .flatMap(unitIds -> createUnitMap((int[]) unitIds));
    }

    private void onUnitsLoaded(NavigableMap units)
    {
        sortedUnits = units;
        updateView();
    }

    private void updateView()
    {
        if (view != null)
        {
            NavigableMap values = ascending.get() ? sortedUnits : sortedUnits.descendingMap();
            // without a preselected unit, the first unit of the first group is selected
            if (selectedUnitId == -1 && !values.isEmpty())
            {
                // Requires the first group to be non-empty; descending over groups A and B, the
                // selection comes from B.
                UnitList unitList = (UnitList)values.get(values.keySet().iterator().next());
                selectedUnitId = ((Unit)unitList.getAt(0)).getId();
            }
            view.showUnitGroups(values, selectedUnitId);
        }
    }

    private void loadUnits()
    {
        // Disposing the earlier load first means only the latest call's result reaches
        // onUnitsLoaded.
        DisposableUtils.dispose(loadSubscription);
        loadSubscription = loadUnitIds().observeOn(provider.mainThread())
                .subscribe(units -> onUnitsLoaded((NavigableMap) units), error -> onError((Throwable) error));
    }


    /**
     * With no model, emits an empty map, leaving just the fragment's hint section.
     */
    private Maybe createUnitMap(int[] unitIds) {
        if (unitsSource != null) {
            return Maybe.fromCallable(() -> {return UnitsSelectionPresenterImpl.this.buildUnitMap(unitIds);});
        } else {
            return Maybe.fromCallable(() -> {return new TreeMap();
            });
        }
    }

    private Maybe createUnitIdsSource() {
        return Maybe.fromCallable(() -> {

            return UnitsSelectionPresenterImpl.this.collectUnitIds();
        }).subscribeOn(UnitsSelectionPresenterImpl.this.provider.background());
    }

    /**
     * Copies ids by index; a null model gives an empty array.
     */
    private int[] collectUnitIds() {
        if (unitsSource != null) {
            AbstractModelList list = unitsSource.units;
            int[] lst = new int[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                lst[i] = ((Unit)list.getAt(i)).getId();
            }

            return lst;
        } else {
            return new int[0];
        }
    }

    @Override
    public void setSelectedUnit(int unitId)
    {
        selectedUnitId = unitId;
        updateView();
    }

    @Override
    public void loadUnits(GameModel model, int unitId)
    {
        unitsSource = model;
        selectedUnitId = unitId;
        loadUnits();
    }

    @Override
    public void toggleSortOrder()
    {
        // Only re-renders the held map; nothing is reloaded.
        boolean value = !ascending.get();
        ascending.set(value);
        updateView();
    }

    @Override
    public void onDestroyView()
    {
        view = null;
        DisposableUtils.dispose(loadSubscription);
    }

    private NavigableMap buildUnitMap(int[] unitIds)
    {
        return Unit.createCombatTypeMap(unitsSource, unitIds);
    }

    @Override
    public void attachObserver(MvpView mvpView)
    {
        // Any view that is not a UnitsSelectionView throws ClassCastException here.
        attachView(((UnitsSelectionView) mvpView));
    }

    public void attachView(UnitsSelectionView view)
    {
        this.view = view;
    }
}
