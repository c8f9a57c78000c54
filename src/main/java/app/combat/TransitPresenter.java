/*
 * Holds the presenter logic shared by transit screens. It tracks the travel time, the arrival date
 * the user picked and the day-phase bounds, and it reports the day phases at departure and at
 * arrival to the view. openTransit works out the date picker's range from the given time and from
 * travel time plus delay. The picker's callback stores the chosen date through updatePendingDate,
 * which calls recalculate. recalculate notifies the view only when startDate and endDate are both
 * set. Subclasses supply getTransitTimeSeconds; the view is attached through attachObserver and
 * cleared in onDestroyView.
 */
package app.combat;

import app.callback2.ResultCallback;
import dialog.DialogArgs;
import app.model.collections.GameModel;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.concurrent.TimeUnit;

public abstract class TransitPresenter implements TransitPresenterContract {

    protected final TransitRequests requests = new NetworkTransitRequests();
    protected TransitView view;
    protected ResultCallback transitCallback;
    protected GameModel settings;
    protected Session sessionModel;
    protected RxNetHandlerFactory handlerFactory;
    protected DefaultValues defaultValues;
    protected BkDeviceDate startDate;
    protected BkDeviceDate endDate;
    protected PublicHabitat habitat;
    protected OwnedHabitat habitatModel;
    protected long currentTime;
    /**
     * Arrival date picked in the dialog; null means the default.
     */
    protected BkDeviceDate pendingDate;

    private void updatePendingDate(BkDeviceDate date, long time) {
        this.pendingDate = date;
        this.recalculate(time);
    }

    /**
     * Takes a percentage of the travel time and clamps it with the session defaults, not the
     * field. Example: 3600 s at 10% gives 360 s, which an upper bound of 300 cuts to 300 and a
     * lower bound of 60 leaves as it is, giving 300000 ms. Because max is applied after min, the
     * lower bound wins if it exceeds the upper bound, and integer division truncates.
     */
    private long calculateDelayMillis(long travelTimeSec) {
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        long delaySeconds = travelTimeSec * defaultValues.transitDelayMaximumPercentage / 100;
        delaySeconds = Math.min(delaySeconds, defaultValues.transitDelayUpperLimitBoundSeconds);
        delaySeconds = Math.max(delaySeconds, defaultValues.transitDelayLowerLimitBoundSeconds);
        return TimeUnit.SECONDS.toMillis(delaySeconds);
    }

    /**
     * Returns the picked date unless it lies before the date built from time, in which case that
     * date is returned instead.
     */
    protected BkDeviceDate getArrivalDate(long time) {
        final BkDeviceDate now = BuildTimeUtils.toDeviceDate(time);

        if (pendingDate != null && !pendingDate.before(now)) {
            return pendingDate;
        }

        return now;
    }

    protected void recalculate(long time) {
        final BkDeviceDate fromDate = getArrivalDate(time);
        // The same time value serves both as the start moment above and as the seconds added here.
        final BkDeviceDate toDate = BuildTimeUtils.addSecondsToDate(fromDate, time);

        if (startDate != null && endDate != null) {
            final int diurnalTimeFrom = BuildTimeUtils.getNextDayPhaseChange(startDate, endDate, fromDate);
            final int diurnalTimeTo = BuildTimeUtils.getNextDayPhaseChange(startDate, endDate, toDate);

            notifyTransitChanged(time, diurnalTimeFrom, diurnalTimeTo);
        }
    }

    protected void setup(Session sessionModel, DefaultValues defaultValues, GameModel settings) {
        this.sessionModel = sessionModel;
        this.defaultValues = defaultValues;
        this.settings = settings;
    }

    protected void notifyTransitChanged(long time, int diurnalTimeFrom, int diurnalTimeTo) {
        // When the time differs from the last one reported, the picked date is dropped before the
        // view is notified, so the view then receives null.
        if (currentTime != time) {
            pendingDate = null;
        }

        currentTime = time;

        if (view != null) {
            view.onTransitTimeChanged(time, pendingDate, diurnalTimeFrom, diurnalTimeTo);
        }
    }

    @Override
    public void openTransit(BkDeviceDate pickerDate, long time) {
        // The callback remembers this call's time, so recalculating after a pick uses it.
        final ResultCallback callback = given -> updatePendingDate((BkDeviceDate) given, time);

        final long transitTimeSeconds = getTransitTimeSeconds();
        final long delayMillis = calculateDelayMillis(transitTimeSeconds);
        // Example: 3600 s of travel plus 300000 ms of delay gives 3900000 ms, so the maximum is
        // now plus 3900 s.
        final long transitTimeMillis = TimeUnit.SECONDS.toMillis(transitTimeSeconds) + delayMillis;
        // The maximum is now plus the duration (travel plus delay).
        final BkDeviceDate maximumDate = BuildTimeUtils.addSecondsToDate(BkDeviceDate.now(),
                TimeUnit.MILLISECONDS.toSeconds(transitTimeMillis));

        final BkDeviceDate minimumDate = BuildTimeUtils.toDeviceDate(time);
        final BkDeviceDate defaultDate = BkDeviceDate.now();

        if (view != null) {
            // With no earlier pick the dialog opens at now; otherwise it opens at the pick, raised
            // to the minimum when the pick is not after it.
            final BkDeviceDate transitDate = pickerDate == null ? defaultDate :
                    (pickerDate.after(minimumDate) ? pickerDate : minimumDate);

            view.showTransitDialog(callback, transitDate, minimumDate == null ? defaultDate : minimumDate, maximumDate);
        }
    }

    protected DialogArgs getTransitInfo() {
        // Travel-time info is returned only when the owned habitat reports the target as too far;
        // otherwise null.
        if (habitatModel != null && habitatModel.isTooFar(habitat)) {
            return habitatModel.getTravelTimeInfo();
        }

        return null;
    }

    public void setView(TransitView view) {
        this.view = view;
    }

    @Override
    public void onResult(RxNetHandlerFactory session) {
        this.handlerFactory = session;
    }

    @Override
    public void attachObserver(MvpView mvpView) {
        // The attached view must implement TransitView, or the cast throws.
        setView((TransitView) mvpView);
    }

    protected abstract long getTransitTimeSeconds();

    @Override
    public void onDestroyView() {
        view = null;
    }
}
