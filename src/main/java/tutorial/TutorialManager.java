/*
 * Drives a session's tutorial: openEvent turns an event id into a TutorialStage and queues it in
 * pendingSteps, and showStep uses advanceQueue to pick the stage, moves to the screen its next
 * TutorialStep targets, and shows a TutorialDialog there. When the target screen does not exist
 * yet, a callback is stored in listeners under the fragment class, and dispatchEvent runs it once
 * a fragment of that class reports in. The dialog's answer comes back through accept and
 * onDialogResult. Proceeding runs completeStep, which reports the step and then calls advanceStep
 * to show the next step or finish. Declining asks for confirmation and may cancel the tutorial.
 * The current stage, the queue, the completed identifiers and the open dialog live on this
 * instance, and finish clears them, which also happens on each NavigationEvent.
 */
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

    /**
     * Session whose prefix namespaces each preference key written or read here.
     */
    private final app.support.GameSession host;

    private final TrackerSet analytics;

    /**
     * Arguments of the last step passed through switchFragment, kept even when the reused fragment
     * had no Bundle to merge them into; null before that or for a step without arguments.
     */
    private Bundle pendingArguments;

    /**
     * Stage being shown, or null when no tutorial runs; set only by advanceQueue and cleared by
     * finish.
     */
    private TutorialStage currentStep;

    /**
     * Cached by loadStartFlag; isFinished returns its negation, and finish posts a restart event
     * while it is true.
     */
    private boolean shouldStart;

    /**
     * Stages waiting behind the current one in arrival order; advanceQueue polls them and drops
     * any that have no next step.
     */
    private final Queue pendingSteps = new LinkedList();

    /**
     * Identifiers of stages that advanceQueue kept as current; openEvent ignores stages listed
     * here, and the set is cleared only when a stage finishes inside finish.
     */
    private final Set completedEvents = new HashSet();

    /**
     * Dialog of the step on screen, replaced for each new step and removed by finish.
     */
    private TutorialDialog dialog;

    /**
     * Confirmation shown when the player declines a step, hidden and dropped once they proceed.
     */
    private AlertDialogFactory alertDialog;

    /**
     * One-shot callbacks keyed by exact fragment class, run and removed by dispatchEvent.
     */
    private final Map<Class, List<ResultCallback>> listeners = new HashMap<>();

    public TutorialManager(app.support.GameSession gameSession)
    {
        // Registering with EventBus lets onEventMainThread end the tutorial on each
        // NavigationEvent.
        analytics = (host = gameSession).getTrackerSet();
        loadStartFlag();
        EventBus.getDefault().register(this);
    }

    /**
     * 日志
     * @param throwable
     */
    private static void logException(Throwable throwable)
    {
        // Only the message is logged, at debug level, so the stack trace is not kept.
        Logger.tag("Tutorial").d(throwable.getMessage());
    }

    /**
     * 点击取消
     * @param fragment
     * @param dialogInterface
     * @param which
     */
    private void onCancelClicked(FragmentUtils fragment, DialogInterface dialogInterface, int which)
    {
        if (currentStep != null)
        {
            // The stage is marked finished before finish reads isFinished, and a Cancel event is
            // reported only when the current step has a tracking name.
            currentStep.markFinished();
            if ((currentStep.getCurrentStep() != null) && (currentStep.getCurrentStep().getTrackingName() != null)) {
                sendStepRequest(fragment, NetworkApi.trackSpecialEvent(currentStep.getCurrentStep().getTrackingName(), "Cancel"), null);
            }
        }
        finish();
    }

    private void sendStepRequest(FragmentUtils fragment, NetworkAction action, ResultCallback callback)
    {
        // Fragments that can defer work send the request only once they are ready; others send it
        // at once. A screen that has already gone back (the building's detail once its start button
        // has started the upgrade) is never ready again: the activity showing the step's dialog sends it.
        if ((fragment instanceof FragmentRequest) && fragment.getActivity() == null && dialog != null && dialog.getActivity() instanceof BkBaseActivity) {
            ServerRequestHandler activityHandler = ((BkBaseActivity) dialog.getActivity()).getRequestHelper().getRequestHandler(false);
            if (activityHandler != null) {
                activityHandler.requestWithCallbacks(action, null, s1->logException((Throwable)s1));
            }
        }
        else if ((fragment instanceof FragmentRequest)) {
            ((FragmentRequest)fragment).runWhenReady(fragment, o->onStepRequestResult(fragment,action,o));
        }
        else
        {
            RxNetHandlerFactory netHandler = fragment.getRequestHolder();
            ServerRequestHandler requestHandler = netHandler.getRequestHandler(false);
            if (requestHandler != null) {
                requestHandler.requestWithCallbacks(action, null, s1->logException((Throwable)s1));
                if (fragment.createSession() != null) {
                    // The session is synced without data only when no stage runs or the stage has
                    // finished, so the extra sync is skipped while a stage is still in progress.
                    if ((currentStep == null) || (currentStep.isFinished()))
                    {
                        GameSession.sendRequestWithoutData(fragment.createSession().session, netHandler, () -> doNothingAfterSync());
                    }
                }
            }
        }
        // The callback runs as soon as the request is handed off, with null instead of a server
        // reply. On the deferred branch it runs before the request is even sent.
        if (callback != null) {
            callback.onResult(null);
        }
    }
    /**
     * Empty completion for the data-less session sync; nothing follows it.
     */
    private static void doNothingAfterSync() {

    }
    private static void doNothingAfterCallback() {
    }

    private void advanceStep(FragmentUtils fragment, DialogQueue dialogQueue)
    {
        // Once the stage is finished, queued stages are dropped, and a stage with no next step
        // ends the tutorial. In every other case showStep continues.
        if ((currentStep != null) && (currentStep.isFinished()))
        {
            pendingSteps.clear();

            if (!currentStep.hasNextStep()) {
                finish();
                return;
            }
        }
        showStep(fragment, dialogQueue);
    }

    private void showConfirmDialog(FragmentUtils fragment)
    {
        // Without an activity no new dialog is built, and a confirmation still held from an
        // earlier call is shown again. The positive button cancels the tutorial through
        // onCancelClicked; the neutral button gets no listener here.
        FragmentActivity activity = fragment.getActivity();
        if (activity != null)
        {
            alertDialog = new AlertDialogFactory.Builder()
                    .setCancelable(true)
                    .setTitleResId(StringIds.cancelTutorialTitle)
                    .setMessageResId(StringIds.cancelTutorialMessage)
                    .setNeutralButtonResId(StringIds.continueTutorialLabel)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.cancelTutorialLabel, (dialog, id)->onCancelClicked(fragment, dialog, id)).create(activity);
        }
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    private void completeStep(FragmentUtils fragment, DialogQueue dialogQueue)
    {
        // The step advances only through onStepResponse, which ignores the response it is given.
        ResultCallback responseCallback = o->onStepResponse(fragment, dialogQueue, (BkServerResponse)o);
        // A complete stage records its id plus one, e.g. stepId 4 stores 5.
        if ((currentStep != null) && (currentStep.isComplete())) {
            saveEventCount(currentStep.getStepId());
        }
        // With no current step, or a stage without a tracking name, the response handler runs
        // directly.
        if (currentStep == null) {
            responseCallback.onResult(null);
        } else if ((currentStep.getCurrentStep() != null) && (currentStep.getCurrentStep().getTrackingName() != null)) {
            sendStepRequest(fragment, NetworkApi.trackSpecialEvent(currentStep.getCurrentStep().getTrackingName(), "Complete"), responseCallback);
        } else {
            responseCallback.onResult(null);
        }
    }

    private FragmentRequest switchFragment(TutorialStep step, FragmentRequest fragment)
    {
        Class clazz = step.getTargetClass();
        // The current fragment is kept when the step names no target class or names the class
        // already shown. For example, a CastleFragment target while a CastleFragment is shown
        // merges the arguments instead of opening a new screen.
        boolean reuse = (clazz == null) || (clazz == fragment.getClass());
        Bundle bundle = step.getArguments();
        pendingArguments = bundle;
        if (reuse)
        {
            if ((bundle != null) && (!bundle.isEmpty()))
            {
                if ((fragment instanceof CastleFragment)) {
                    ((CastleFragment)fragment).applyArguments(bundle);
                } else if (fragment.getArguments() != null)
                {
                    // Merged into the existing arguments; a fragment whose arguments are null gets
                    // nothing, leaving the values only in pendingArguments.
                    fragment.getArguments().putAll(bundle);
                }
            }
        }
        else
        {
            try
            {
                FragmentRequest targetFragment;
                if (clazz == CastleFragment.class)
                {
                    targetFragment = new CastleFragment();
                    targetFragment.setArguments(bundle);
                    fragment.openFragment(targetFragment);
                }
                else
                {
                    // Any other target needs an accessible no-argument constructor; a reflection
                    // failure is logged and rethrown as DumbDeveloperException.
                    targetFragment = (FragmentRequest)clazz.newInstance();
                    targetFragment.setArguments(bundle);
                    fragment.openFragment(targetFragment);
                }
                // The caller continues on the newly opened fragment, so the step's dialog attaches
                // there.
                fragment = targetFragment;
            }
            catch (Exception exception)
            {
                Logger.tag("Tutorial").e(exception);
                throw new DumbDeveloperException("You trying to instantiate some strange fragment: " + clazz.getCanonicalName() + "\n" + exception.getMessage(), exception);
            }
        }
        return fragment;
    }

    /**
     * 执行到下一步
     */
    private void advanceQueue()
    {
        // When no stage runs or the stage has no next step, queued stages are polled until one has
        // a next step. With the queue [A without steps, B with steps], A is dropped and B becomes
        // current. An empty queue leaves currentStep null. A stage kept as current is recorded in
        // completedEvents.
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
            completedEvents.add(currentStep.getIdentifier());
        }
    }

    private void saveEventCount(int stepId)
    {
        PreferenceStore.PreferencesEditor editor = ResourceManager.getInstance().getDefaultPreferences().edit();
        // The value is the id after the stage, e.g. stepId 3 stores 4, under a key prefixed per
        // session.
        editor.putInt(host.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", stepId + 1);
        editor.apply();
    }

    /**
     * 完成本次引导教程,并重置状态
     */
    private void finish()
    {
        // The stage's finished state is read after incrementProgress, so the progress counted by
        // this call is included.
        boolean isFinished = false;
        if (currentStep != null)
        {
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
        // Only a finished stage leads to completion tracking, clearing the start flag and the
        // completed set, and a TutorialFinishedEvent. An unfinished one posts a restart event
        // while the start flag is set.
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

    private void showStep(FragmentUtils fragment, DialogQueue dialogQueue)
    {
        // advanceQueue chooses the stage; finish runs if there is no stage or if advance yields no
        // step.
        advanceQueue();

        if (currentStep == null) {
            finish();
            return;
        }

        TutorialStep step = currentStep.advance();
        if (step == null)
        {
            finish();
            return;
        }
        // The previous step's dialog is taken out of its queue before the next one is created.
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
            boolean isCastle = fragment instanceof EventsFragment;
            if (isCastle) {
                if (step.getTag()==null)
                {
                    showFragmentStep(fragment, dialogQueue);
                }
                else
                {
                    addListener(EventsFragment.class, o->showStepOn(dialogQueue,step,o));
                }
                return;
            }

            // Not on the target fragment: open the tasks from the activity
            if (fragment.getActivity() != null && fragment.getActivity() instanceof GameActivity) {
                // The listener is registered before openTasks runs, so the EventsFragment it opens
                // finds the callback. The dialog then uses that activity's presenters as its
                // queue.
                addListener(EventsFragment.class, o->showStepOn(((BkBaseActivity) ((FragmentUtils) o).getActivity()).getPresenters(),step,o));
                Action runnable = ((GameActivity) fragment.getActivity())::openTasks;// 打开认务

                if (fragment instanceof CastleFragment) {
                    currenCastleFragment = (CastleFragment) fragment;
                }
                // On a castle whose inner fragment is a HabitatFragment, opening the tasks waits
                // for the habitat's render callback; in every other case it happens now.
                if (currenCastleFragment == null || !(currenCastleFragment.getCastleFragment2() instanceof HabitatFragment)) {
                    runnable.call();
                } else {
                    ((HabitatFragment) currenCastleFragment.getCastleFragment2()).setRenderCallback(runnable);
                }
            }
        }
        else if ((fragment instanceof FragmentRequest)) {
            // The screen switches to the target if needed and shows the step once that target
            // reports ready.
            FragmentRequest targetFragment = switchFragment(step, (FragmentRequest)fragment);
            targetFragment.runWhenReady(targetFragment, o->showStepOn(dialogQueue,step,o));
        }
        else if (step.getTargetClass() == null)
        {
            // A step without a target screen stays on the current one (the tasks), as switchFragment keeps it.
            showStepOn(dialogQueue, step, fragment);
        }
        else if (fragment.getActivity() != null)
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
            // The activity result carries a flag asking to return to the habitat. The listener
            // above shows the step when the target screen reports through dispatchEvent.
            fragment.getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_IS_NAVIGATION_TO_HABITAT", true));
            fragment.getActivity().finish();
        }
    }

    private void startStep(FragmentRequest fragment, DialogQueue dialogQueue)
    {
        // A stage with a further step shows it at once; otherwise the stage completes as if the
        // player had proceeded. No dialog appears when advance returns null or the fragment has
        // lost its activity.
        if ((currentStep != null) && (currentStep.hasNextStep()))
        {
            currentStep.incrementProgress();
            TutorialStep step = currentStep.advance();

            FragmentActivity activity = fragment.getActivity();
            if ((step != null) && (activity != null))
            {
                dialog = new TutorialDialog(fragment.getActivity(), fragment, this, dialogQueue, step);
                dialog.runStep();
            }
        }
        else
        {
            completeStep(fragment, dialogQueue);
        }

    }

    private void showStepOn(DialogQueue dialogQueue, TutorialStep step, Object o)
    {
        // Usually runs later from a listener, so nothing happens if finish cleared the stage in
        // the meantime; o must be a FragmentUtils.
        if (currentStep != null)
        {
            currentStep.incrementProgress();
            FragmentUtils fragment = (FragmentUtils) o;
            if (fragment.getActivity() != null)
            {
                dialog = new TutorialDialog(fragment.getActivity(), fragment, this, dialogQueue, step);
                dialog.runStep();
            }
        }
    }

    private static void logFailure(Throwable error)
    {
        Logger.tag("Tutorial").d(error.getMessage());
    }

    private void onStepRequestResult(FragmentUtils fragment, NetworkAction action, Object o)
    {
        // A fragment that lost its activity by the time it became ready sends nothing.
        if (fragment.getActivity() != null)
        {
            RxNetHandlerFactory netHandler = fragment.getRequestHolder();
            ServerRequestHandler requestHandler = netHandler.getRequestHandler(false);
            if (requestHandler != null) {
                requestHandler.requestWithCallbacks(action, null, (s1)->logFailure((Throwable)s1));
            }


            if (fragment.createSession() != null) {
                if ((currentStep == null) || (currentStep.isFinished()))
                {
                    GameSession.sendRequestWithoutData(fragment.createSession().session, netHandler, ()->doNothingAfterCallback());
                }
            }
        }

    }

    public void openEvent(FragmentUtils fragment, int eventId, DialogQueue dialogQueue)
    {

        // An id with no stage clears the start preference only; shouldStart in memory keeps its
        // value until loadStartFlag runs again. Id 12 is not logged as an error.
        TutorialStage stage = TutorialStage.Companion.create(eventId, host.session);
        if (stage == null)
        {
            PreferenceStore.PreferencesEditor editor = ResourceManager.getInstance().getDefaultPreferences().edit();
            editor.putBoolean(host.session.getPrefix() + "PREF_KEY_SHOULD_START_TUTORIAL", false);
            editor.apply();

            if (eventId != 12)
            {

                IllegalStateException exception = new IllegalStateException("Trying to open event with ID: " + eventId);
                Logger.tag("Tutorial").e(exception);
            }
            return ;
        }

        // A stage with no steps is recorded, and the following id is opened first, e.g. stepId 5
        // saves 6 and opens 6. This call then goes on with the stepless stage, which is never
        // queued below.
        if (!stage.hasNextStep()) {
            saveEventCount(stage.getStepId());
            openEvent(fragment, stage.getStepId() + 1, dialogQueue);
        }

        // A running step only queues further events
        if ((currentStep != null) && (!currentStep.isComplete()))
        {
            // Stepless, already completed or already queued stages are dropped. Otherwise the
            // stage waits behind the running one, and because it is now queued the block below
            // does not show it.
            if ((!stage.hasNextStep()) || (completedEvents.contains(stage.getIdentifier())) || (pendingSteps.contains(stage))) {
                return;
            }
            pendingSteps.offer(stage);
        }

        boolean sameStep = stage.equals(currentStep);
        // A new stage is queued if it has steps and is not completed, and showStep runs only when
        // no step dialog is visible; otherwise the stage waits in the queue.
        if ((!pendingSteps.contains(stage)) && (!sameStep)) {
            if ((stage.hasNextStep()) && (!completedEvents.contains(stage.getIdentifier()))) {
                pendingSteps.offer(stage);
            }

            if ((dialog == null) || (!dialog.isShowing())) {
                showStep(fragment, dialogQueue);
            }
        }
    }

    public void dispatchEvent(FragmentUtils fragment)
    {
        // Each callback runs once because it is removed just before it is called. Iterating a copy
        // means callbacks registered during dispatch wait for the next call. The lookup uses the
        // exact class, so a subclass does not match.
        List<ResultCallback> callbacks = listeners.get(fragment.getClass());
        if (!ArrayUtils.isEmpty(callbacks))
            for (ResultCallback callback : new LinkedList<>(callbacks)) {
                callbacks.remove(callback);
                callback.onResult(fragment);
            }
    }

    public void resetStartFlag()
    {
        // Clears the flag both in memory and in the session's preferences, so isFinished then
        // returns true.
        shouldStart = false;

        PreferenceStore.PreferencesEditor editor = ResourceManager.getInstance().getDefaultPreferences().edit();
        editor.putBoolean(host.session.getPrefix() + "PREF_KEY_SHOULD_START_TUTORIAL", false);
        editor.apply();
    }

    public void addListener(Class fragmentClass, ResultCallback callback)
    {
        List<ResultCallback> callbacks = listeners.get(fragmentClass);
        if (callbacks == null) {
            callbacks = new LinkedList<>();
            listeners.put(fragmentClass, callbacks);
        }
        // Duplicates are judged by the callback's equals; a callback stays until dispatchEvent
        // runs it.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void onDialogResult(FragmentUtils fragment, Boolean proceed, DialogQueue dialogQueue)
    {
        // Proceeding hides any open confirmation and completes the step; declining asks whether to
        // cancel the tutorial.
        if (proceed.booleanValue())
        {
            if (alertDialog != null)
            {
                alertDialog.hide();
                alertDialog = null;
            }
            completeStep(fragment, dialogQueue);
        }
        else
        {
            showConfirmDialog(fragment);
        }
    }

    public void scheduleStart(FragmentRequest fragment, DialogQueue dialogQueue)
    {
        if (dialog != null)
        {
            // The old dialog is dismissed now, while startStep is posted to the calling thread's
            // looper and runs after the current message finishes.
            dialog.dismiss();
            dialog = null;
        }
        new Handler().post(()->startStep(fragment, dialogQueue));
    }

    public void showFragmentStep(FragmentUtils fragment, DialogQueue dialogQueue)
    {

        // Shows the step the stage already holds, from getCurrentStep, without calling advance.
        if ((currentStep != null) && (currentStep.getCurrentStep() != null))
        {


            currentStep.incrementProgress();
            FragmentActivity activity = fragment.getActivity();
            if (activity != null)
            {

                dialog = new TutorialDialog(activity, fragment, this, dialogQueue, currentStep.getCurrentStep());
                dialog.runStep();

            }
        }

    }



    private void onStepResponse(FragmentUtils fragment, DialogQueue dialogQueue, BkServerResponse o)
    {
        // The server response is ignored; the step advances whatever it contains.
        advanceStep(fragment, dialogQueue);
    }

    public Bundle getPendingArguments()
    {
        return pendingArguments;
    }

    public void loadStartFlag()
    {
        // True only when the per-session preference, which defaults to false, is set and the
        // server-tracked tutorial feature is enabled.
        shouldStart =
                (ResourceManager.getInstance().getDefaultPreferences().getBoolean(new StringBuilder().append(host.session.getPrefix()).append("PREF_KEY_SHOULD_START_TUTORIAL").toString(), false)) &&
                        (GameSession2.getInstance().getDefaultValues().featureServerTrackedNewTutorial);
    }

    public boolean isFinished()
    {
        // Also reports finished before any tutorial has started, whenever no start is pending.
        return !shouldStart;
    }

    @Override
    public void accept(Object fragment, Object proceed, Object dialogQueue)
    {
        // Called from the dialog through TransitVisitor; the arguments must be a FragmentUtils, a
        // Boolean and a DialogQueue.
        onDialogResult((FragmentUtils)fragment, (Boolean)proceed, (DialogQueue)dialogQueue);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull NavigationEvent event) {
        // Runs on the main thread, so the tutorial's state is reset from there.
        finish();
    }



}
