package tutorial;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.analytics.TrackerSet;
import app.events.presenter.EventsFragment;
import app.ui.util.DialogQueue;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.habitat.HabitatFragment;
import app.net.parse.RxNetHandlerFactory;
import app.support.StringIds;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.callback2.TransitVisitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import events.NavigationEvent;
import events.TutorialFinishedEvent;
import events.TutorialRestartEvent;

import app.log.Logger;

import tracking.AnalyticsEvent;

import tutorial.TutorialStep;
import tutorial2.TutorialStage;

/**
 * Handles tutorial progression. For each tutorial step, a small text
 * popup is displayed that introduces the player to that step.
 *
 * 新手引导管理器
 */
public class TutorialManager implements TransitVisitor
{

    private final app.support.GameSession host;

    private final TrackerSet analytics;

    private Bundle pendingArguments;

    private TutorialStage currentStep;

    private boolean shouldStart;

    private final Queue pendingSteps = new LinkedList();

    private final Set completedEvents = new HashSet();

    private TutorialDialog dialog;

    private AlertDialogFactory alertDialog;

    private final Map<Class, List<ResultCallback>> listeners = new HashMap<>();

    public TutorialManager(app.support.GameSession paramBk)
    {
        // The tracker set is taken from the host, which is stored in the same statement.
        analytics = (host = paramBk).getTrackerSet();
        loadStartFlag();
        // Registration makes this object receive NavigationEvent, which ends the running tutorial.
        EventBus.getDefault().register(this);
    }

    /**
     * 日志
     * @param paramThrowable
     */
    private static void logException(Throwable paramThrowable)
    {
        Logger.tag("Tutorial").d(paramThrowable.getMessage());
    }

    /**
     * 点击取消
     * @param paramc
     * @param paramDialogInterface
     * @param paramInt
     */
    private void onCancelClicked(FragmentUtils paramc, DialogInterface paramDialogInterface, int paramInt)
    {
        if (currentStep != null)
        {
            // Cancelling marks the step finished first, so finish() treats the tutorial as
            // completed rather than restarting it.
            currentStep.markFinished();
            if ((currentStep.getCurrentStep() != null) && (currentStep.getCurrentStep().getTrackingName() != null)) {
                sendStepRequest(paramc, NetworkApi.trackSpecialEvent(currentStep.getCurrentStep().getTrackingName(), "Cancel"), null);
            }
        }
        finish();
    }

    private void sendStepRequest(FragmentUtils paramc, NetworkAction paramNetworkAction, ResultCallback paramDialogCallback)
    {
        // Fragments that can defer work send the request only once they are ready; others send it
        // at once. A screen that has already gone back (the building's detail once its start button
        // has started the upgrade) is never ready again: the activity showing the step's dialog sends it.
        if ((paramc instanceof FragmentRequest) && paramc.getActivity() == null && dialog != null && dialog.getActivity() instanceof BkBaseActivity) {
            ServerRequestHandler activityHandler = ((BkBaseActivity) dialog.getActivity()).getRequestHelper().getRequestHandler(false);
            if (activityHandler != null) {
                activityHandler.requestWithCallbacks(paramNetworkAction, null, s1->logException((Throwable)s1));
            }
        }
        else if ((paramc instanceof FragmentRequest)) {
            ((FragmentRequest)paramc).runWhenReady(paramc, o->onStepRequestResult(paramc,paramNetworkAction,o));
        }
        else
        {
            RxNetHandlerFactory netHandler = paramc.getRequestHolder();
            ServerRequestHandler localNetHandler2 = netHandler.getRequestHandler(false);
            if (localNetHandler2 != null) {
                localNetHandler2.requestWithCallbacks(paramNetworkAction, null, s1->logException((Throwable)s1));
                if (paramc.createSession() != null) {
                    // A sync runs only when no step remains active, so intermediate steps do not
                    // trigger one.
                    if ((currentStep == null) || (currentStep.isFinished()))
                    {
                        GameSession.sendRequestWithoutData(paramc.createSession().session, netHandler, () -> doNothingAfterSync());
                    }
                }
            }
        }
        // The callback runs right away, without waiting for the network reply, and always receives
        // null.
        if (paramDialogCallback != null) {
            paramDialogCallback.onResult(null);
        }
    }
    private static void doNothingAfterSync() {

    }
    private static void doNothingAfterCallback() {
    }

    private void advanceStep(FragmentUtils paramc, DialogQueue paramDialogQueue)
    {
        if ((currentStep != null) && (currentStep.isFinished()))
        {
            // Once a step is finished, queued steps are dropped so they are not shown after it.
            pendingSteps.clear();

            if (!currentStep.hasNextStep()) {
                finish();
                return;
            }
        }
        showStep(paramc, paramDialogQueue);
    }

    private void showConfirmDialog(FragmentUtils paramc)
    {
        FragmentActivity localFragmentActivity = paramc.getActivity();
        if (localFragmentActivity != null)
        {
            // The later setCancelable(false) overrides the earlier true, so the dialog cannot be
            // dismissed by back or outside touch.
            alertDialog = new AlertDialogFactory.Builder()
                    .setCancelable(true)
                    .setTitleResId(StringIds.cancelTutorialTitle)
                    .setMessageResId(StringIds.cancelTutorialMessage)
                    .setNeutralButtonResId(StringIds.continueTutorialLabel)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.cancelTutorialLabel, (dialog, id)->onCancelClicked(paramc, dialog, id)).create(localFragmentActivity);
        }
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    private void completeStep(FragmentUtils paramc, DialogQueue paramDialogQueue)
    {
        ResultCallback localDialogCallback1 = o->onStepResponse(paramc, paramDialogQueue, (BkServerResponse)o);
        if ((currentStep != null) && (currentStep.isComplete())) {
            // Stores the next event number (id + 1), so a restart continues after this step.
            saveEventCount(currentStep.getStepId());
        }
        // With no current step, or a stage without a tracking name, the response handler runs
        // directly.
        if (currentStep == null) {
            localDialogCallback1.onResult(null);
        } else if ((currentStep.getCurrentStep() != null) && (currentStep.getCurrentStep().getTrackingName() != null)) {
            sendStepRequest(paramc, NetworkApi.trackSpecialEvent(currentStep.getCurrentStep().getTrackingName(), "Complete"), localDialogCallback1);
        } else {
            localDialogCallback1.onResult(null);
        }
    }

    private FragmentRequest switchFragment(TutorialStep step, FragmentRequest paramc)
    {
        Class clazz = step.getTargetClass();
        // A null target class means the step stays on the current fragment.
        boolean reuse = (clazz == null) || (clazz == paramc.getClass());
        Bundle bundle = step.getArguments();
        // Arguments are kept for later reads through getPendingArguments, whether the fragment is
        // reused or replaced.
        pendingArguments = bundle;
        if (reuse)
        {
            if ((bundle != null) && (!bundle.isEmpty()))
            {
                if ((paramc instanceof CastleFragment)) {
                    ((CastleFragment)paramc).applyArguments(bundle);
                } else if (paramc.getArguments() != null)
                {
                    paramc.getArguments().putAll(bundle);
                }
            }
        }
        else
        {
            try
            {
                FragmentRequest localc;
                if (clazz == CastleFragment.class)
                {
                    localc = new CastleFragment();
                    localc.setArguments(bundle);
                    paramc.openFragment(localc);
                }
                else
                {
                    // Other fragment classes need a public no-argument constructor; any failure is
                    // logged and rethrown.
                    localc = (FragmentRequest)clazz.newInstance();
                    localc.setArguments(bundle);
                    paramc.openFragment(localc);
                }
                // From here on the newly opened fragment is returned, so callers wait on it
                // instead of the old one.
                paramc = localc;
            }
            catch (Exception localException)
            {
                Logger.tag("Tutorial").e(localException);
                throw new DumbDeveloperException("You trying to instantiate some strange fragment: " + clazz.getCanonicalName() + "\n" + localException.getMessage(), localException);
            }
        }
        return paramc;
    }

    /**
     * 执行到下一步
     */
    private void advanceQueue()
    {
        // Steps without further stages are skipped, pulling from the queue recursively until one
        // has stages or the queue runs out.
        if ((currentStep == null) || (!currentStep.hasNextStep()))
        {
            if (pendingSteps.isEmpty()) {
                currentStep = null;
            } else {
                currentStep = ((TutorialStage)pendingSteps.poll());
                advanceQueue();
            }
        }
        else
        {
            // A step with stages left is recorded as seen, so openEvent will not queue it again.
            completedEvents.add(currentStep.getIdentifier());
        }
    }

    private void saveEventCount(int paramInt)
    {
        PreferenceStore.PreferencesEditor localPreferencesEditor = ResourceManager.getInstance().getDefaultPreferences().edit();
        // The count is stored per account through its key prefix.
        localPreferencesEditor.putInt(host.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", paramInt + 1);
        localPreferencesEditor.apply();
    }

    /**
     * 完成本次引导教程,并重置状态
     */
    private void finish()
    {
        boolean isFinished = false;
        if (currentStep != null)
        {
            // Progress is advanced before the finished check, so the last stage counts toward
            // completion.
            currentStep.incrementProgress();
            isFinished = currentStep.isFinished();
            currentStep = null;
        }

        pendingSteps.clear();
        if (dialog != null)
        {
            // The dialog leaves the dialog queue it was shown through, so the queue's next dialog shows.
            dialog.removeFrom(dialog.flowListener);
            dialog = null;
        }
        // Completed tutorials clear the start flag and the seen set; otherwise a restart is posted
        // only when a start was requested.
        if (isFinished)
        {
            analytics.track(new AnalyticsEvent("tutorial completion"));
            resetStartFlag();
            completedEvents.clear();
            EventBus.getDefault().post(new TutorialFinishedEvent());
        }
        else if (shouldStart)
        {
            EventBus.getDefault().post(new TutorialRestartEvent());
        }
    }

    private void showStep(FragmentUtils paramc, DialogQueue paramDialogQueue)
    {
        advanceQueue();

        if (currentStep == null) {
            finish();
            return;
        }

        // A null stage means the step has nothing more to show, which ends the tutorial.
        TutorialStep step = currentStep.advance();
        if (step == null)
        {
            finish();
            return;
        }
        if (dialog != null)
        {
            dialog.removeFrom(dialog.flowListener);
            dialog = null;
        }

        if (step.getTargetClass() == FragmentRequest.class)
        {
            CastleFragment currenCastleFragment=null;
            // On the target fragment (the task list) the step is shown directly, or by tag once the
            // tagged task's dialog opens (EventsFragment.setActiveDialog); elsewhere the task list
            // is opened instead, where the step shows once it is created.
            boolean isCastle = paramc instanceof EventsFragment;
            if (isCastle) {
                if (step.getTag()==null)
                {
                    showFragmentStep(paramc, paramDialogQueue);
                }
                else
                {
                    addListener(EventsFragment.class, o->showStepOn(paramDialogQueue,step,o));
                }
                return;
            }

            // Not on the target fragment: open the tasks from the activity
            if (paramc.getActivity() != null && paramc.getActivity() instanceof GameActivity) {
                addListener(EventsFragment.class, o->showStepOn(((BkBaseActivity) ((FragmentUtils) o).getActivity()).getPresenters(),step,o));
                Action runnable = ((GameActivity) paramc.getActivity())::openTasks;// 打开认务

                if (paramc instanceof CastleFragment) {
                    currenCastleFragment = (CastleFragment) paramc;
                }
                // Inside a habitat view the opening is deferred to that view's action queue
                // instead of running at once.
                if (currenCastleFragment == null || !(currenCastleFragment.getCastleFragment2() instanceof HabitatFragment)) {
                    runnable.call();
                } else {
                    ((HabitatFragment) currenCastleFragment.getCastleFragment2()).setRenderCallback(runnable);
                }
            }
        }
        else if ((paramc instanceof FragmentRequest)) {
            FragmentRequest localc = switchFragment(step, (FragmentRequest)paramc);
            // The dialog is shown only once the (possibly new) fragment is ready.
            localc.runWhenReady(localc, o->showStepOn(paramDialogQueue,step,o));
        }
        else if (step.getTargetClass() == null)
        {
            // A step without a target screen stays on the current one (the tasks), as switchFragment keeps it.
            showStepOn(paramDialogQueue, step, paramc);
        }
        else if (paramc.getActivity() != null)
        {
            // A modal screen (the tasks) goes back to the game's castle, as a task's castle link does;
            // the step shows on the first screen of its class that resumes (FragmentRequest.onResume), with
            // the step's arguments applied there as switchFragment does (the castle's view), laid in at once
            // so that the step finds its target.
            addListener(step.getTargetClass(), o->{
                FragmentUtils target = o instanceof FragmentRequest ? switchFragment(step, (FragmentRequest) o) : (FragmentUtils) o;
                target.getChildFragmentManager().executePendingTransactions();
                showStepOn(((BkBaseActivity) target.getActivity()).getPresenters(), step, target);
            });
            paramc.getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_IS_NAVIGATION_TO_HABITAT", true));
            paramc.getActivity().finish();
        }
    }

    private void startStep(FragmentRequest paramc, DialogQueue paramDialogQueue)
    {
        if ((currentStep != null) && (currentStep.hasNextStep()))
        {
            // Progress moves forward before the next stage is fetched, so advance() returns the
            // following stage.
            currentStep.incrementProgress();
            TutorialStep localStep = currentStep.advance();

            FragmentActivity localFragmentActivity = paramc.getActivity();
            if ((localStep != null) && (localFragmentActivity != null))
            {
                dialog = new TutorialDialog(paramc.getActivity(), paramc, this, paramDialogQueue, localStep);
                dialog.runStep();
            }
        }
        else
        {
            completeStep(paramc, paramDialogQueue);
        }

    }

    private void showStepOn(DialogQueue paramDialogQueue, TutorialStep step, Object o)
    {
        if (currentStep != null)
        {
            currentStep.incrementProgress();
            FragmentUtils fragment = (FragmentUtils) o;
            if (fragment.getActivity() != null)
            {
                dialog = new TutorialDialog(fragment.getActivity(), fragment, this, paramDialogQueue, step);
                dialog.runStep();
            }
        }
    }

    private static void logFailure(Throwable paramVolleyError)
    {
        Logger.tag("Tutorial").d(paramVolleyError.getMessage());
    }

    private void onStepRequestResult(FragmentUtils paramc, NetworkAction paramNetworkAction, Object o)
    {
        if (paramc.getActivity() != null)
        {
            RxNetHandlerFactory netHandler = paramc.getRequestHolder();
            ServerRequestHandler localNetHandler = netHandler.getRequestHandler(false);
            if (localNetHandler != null) {
                localNetHandler.requestWithCallbacks(paramNetworkAction, null, (s1)->logFailure((Throwable)s1));
            }


            if (paramc.createSession() != null) {
                if ((currentStep == null) || (currentStep.isFinished()))
                {
                    GameSession.sendRequestWithoutData(paramc.createSession().session, netHandler, ()->doNothingAfterCallback());
                }
            }
        }

    }

    public void openEvent(FragmentUtils paramc, int paramInt, DialogQueue paramDialogQueue)
    {

        // An unknown event id disables future automatic starts; id 12 ends silently, any other id
        // is logged.
        TutorialStage localStep = TutorialStage.Companion.create(paramInt, host.session);
        if (localStep == null)
        {
            PreferenceStore.PreferencesEditor localPreferencesEditor = ResourceManager.getInstance().getDefaultPreferences().edit();
            localPreferencesEditor.putBoolean(host.session.getPrefix() + "PREF_KEY_SHOULD_START_TUTORIAL", false);
            localPreferencesEditor.apply();

            if (paramInt != 12)
            {

                IllegalStateException exception = new IllegalStateException("Trying to open event with ID: " + paramInt);
                Logger.tag("Tutorial").e(exception);
            }
            return ;
        }

        // Steps without stages are counted and skipped by opening the next id recursively; the
        // same step is still checked below.
        if (!localStep.hasNextStep()) {
            saveEventCount(localStep.getStepId());
            openEvent(paramc, localStep.getStepId() + 1, paramDialogQueue);
        }

        // A running step only queues further events
        if ((currentStep != null) && (!currentStep.isComplete()))
        {
            if ((!localStep.hasNextStep()) || (completedEvents.contains(localStep.getIdentifier())) || (pendingSteps.contains(localStep))) {
                return;
            }
            pendingSteps.offer(localStep);
        }

        boolean sameStep = localStep.equals(currentStep);
        if ((!pendingSteps.contains(localStep)) && (!sameStep)) {
            if ((localStep.hasNextStep()) && (!completedEvents.contains(localStep.getIdentifier()))) {
                pendingSteps.offer(localStep);
            }

            // A new step is shown only when no tutorial dialog is on screen, so an open dialog is
            // not replaced.
            if ((dialog == null) || (!dialog.isShowing())) {
                showStep(paramc, paramDialogQueue);
            }
        }
    }

    public void dispatchEvent(FragmentUtils paramc)
    {
        List<ResultCallback> localList = listeners.get(paramc.getClass());
        // Callbacks are one-shot: each is removed before it runs, and iteration uses a copy so
        // removal is allowed.
        if (!ArrayUtils.isEmpty(localList))
            for (ResultCallback localDialogCallback : new LinkedList<>(localList)) {
                localList.remove(localDialogCallback);
                localDialogCallback.onResult(paramc);
            }
    }

    public void resetStartFlag()
    {
        shouldStart = false;

        PreferenceStore.PreferencesEditor editor = ResourceManager.getInstance().getDefaultPreferences().edit();
        editor.putBoolean(host.session.getPrefix() + "PREF_KEY_SHOULD_START_TUTORIAL", false);
        editor.apply();
    }

    public void addListener(Class paramClass, ResultCallback paramDialogCallback)
    {
        List<ResultCallback> localList = listeners.get(paramClass);
        if (localList == null) {
            localList = new LinkedList<>();
            listeners.put(paramClass, localList);
        }
        // The same callback is never registered twice for one class.
        if (!localList.contains(paramDialogCallback)) {
            localList.add(paramDialogCallback);
        }
    }

    public void onDialogResult(FragmentUtils paramc, Boolean paramBoolean, DialogQueue paramDialogQueue)
    {
        // true completes the step; false asks the player to confirm cancelling.
        if (paramBoolean.booleanValue())
        {
            if (alertDialog != null)
            {
                alertDialog.hide();
                alertDialog = null;
            }
            completeStep(paramc, paramDialogQueue);
        }
        else
        {
            showConfirmDialog(paramc);
        }
    }

    public void scheduleStart(FragmentRequest paramc, DialogQueue paramDialogQueue)
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        // Starting is posted to the next loop pass, after the old dialog has been dismissed.
        new Handler().post(()->startStep(paramc, paramDialogQueue));
    }

    public void showFragmentStep(FragmentUtils paramGameFragment, DialogQueue paramDialogQueue)
    {

        if ((currentStep != null) && (currentStep.getCurrentStep() != null))
        {


            currentStep.incrementProgress();
            FragmentActivity localFragmentActivity = paramGameFragment.getActivity();
            if (localFragmentActivity != null)
            {

                dialog = new TutorialDialog(localFragmentActivity, paramGameFragment, this, paramDialogQueue, currentStep.getCurrentStep());
                dialog.runStep();

            }
        }

    }



    private void onStepResponse(FragmentUtils paramc, DialogQueue paramDialogQueue, BkServerResponse o)
    {
        advanceStep(paramc, paramDialogQueue);
    }

    public Bundle getPendingArguments()
    {
        return pendingArguments;
    }

    public void loadStartFlag()
    {
        // Starting requires both the stored per-account flag and the server feature setting.
        shouldStart =
                (ResourceManager.getInstance().getDefaultPreferences().getBoolean(new StringBuilder().append(host.session.getPrefix()).append("PREF_KEY_SHOULD_START_TUTORIAL").toString(), false)) &&
                        (GameSession2.getInstance().getDefaultValues().featureServerTrackedNewTutorial);
    }

    public boolean isFinished()
    {
        // Reports finished whenever no start is pending, including when the tutorial never began.
        return !shouldStart;
    }

    @Override
    public void accept(Object paramObject1, Object paramObject2, Object paramObject3)
    {
        // Argument order must be fragment, choice, dialog queue, matching onDialogResult.
        onDialogResult((FragmentUtils)paramObject1, (Boolean)paramObject2, (DialogQueue)paramObject3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull NavigationEvent event) {
        // Any navigation ends the current tutorial run.
        finish();
    }



}
