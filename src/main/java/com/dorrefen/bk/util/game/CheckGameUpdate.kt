/*
 * Drives a Play Core flexible in-app update for a BkBaseActivity. checkUpdateAvailable creates the
 * AppUpdateManager, prepares an unshown snackbar and queries the update info. If the update is
 * already downloaded, it shows the snackbar. If an update is available and the application flag
 * allows a prompt, it registers an install-state listener and starts the update flow through
 * updateLauncher. The snackbar action installs the download. The listener is removed on download,
 * on a cancelled or failed flow result, and in release.
 */
package com.dorrefen.bk.util.game

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.support.ColorRes
import app.support.StringIds
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.dorrefen.bk.ui.main.BkBaseActivity

/**
 * updateLauncher is registered during construction, and the Activity Result API requires
 * registration before the activity is started. An instance must therefore be created early in the
 * activity's lifecycle.
 */
class CheckGameUpdate(private val activity: BkBaseActivity) {

    private var appUpdateManager: AppUpdateManager? = null
    private var snackbar: Snackbar? = null
    /**
     * Holds the listener for the current flow so that every exit path can unregister the same
     * instance.
     */
    private var installStateListener: InstallStateUpdatedListener? = null

    private val updateLauncher : ActivityResultLauncher<IntentSenderRequest> =
            registerUpdateLauncher()

    private fun onActivityResult(result: ActivityResult) {
        // A cancelled or failed flow will not download anything, so only the listener is removed.
        // Any other result code keeps the listener, so it can still see DOWNLOADED.
        if (result.resultCode == Activity.RESULT_CANCELED ||
                result.resultCode == RESULT_IN_APP_UPDATE_FAILED) {
            installStateListener?.let { appUpdateManager?.unregisterListener(it) }
        }
    }

    private fun showSnackbar(activity: Activity) {
        // For a finishing activity, no snackbar is built, and snackbar keeps its previous value
        // (null on the first call). The later show() calls then do nothing.
        val rootView : View? = if (activity.isFinishing) null
                else activity.findViewById(android.R.id.content)

        rootView?.let {
            // LENGTH_INDEFINITE keeps the snackbar visible until its action is tapped or it is
            // dismissed. It is only built here; it is shown later.
            snackbar = Snackbar.make(it, StringIds.updateSnackbarMessage, Snackbar.LENGTH_INDEFINITE).apply {
                setAction(StringIds.updateSnackbarAction) { onSnackbarAction(it) }
                setActionTextColor(ContextCompat.getColor(activity, ColorRes.snackbarActionColor))
            }
        }
    }

    private fun onSnackbarAction(view: View) {
        // Asks Play to install the update that has already been downloaded.
        appUpdateManager?.completeUpdate()
    }

    private fun unregisterListener() {
        snackbar?.dismiss()
        installStateListener?.let {
            appUpdateManager?.unregisterListener(it)
        }
    }

    /**
     * Checks if an update is available or has already been downloaded.
     */
    fun checkUpdateAvailable() {
        showSnackbar(activity)
        // A new manager is created on each check. release nulls it again, so checkUpdateAvailable
        // can run again after release.
        appUpdateManager = AppUpdateManagerFactory.create(activity.applicationContext)
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        // Only a success listener is attached, so a failed info query does nothing.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            when {
                // The update has already been downloaded.
                appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                    // When an update is already downloaded, tracking stops and the snackbar is
                    // shown so the user can install it.
                    unregisterListener()
                    snackbar?.show()
                }

                // Requires both an available update and permission for the FLEXIBLE type.
                // Immediate updates are never started here.
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                    // Only prompt while the application flag allows it; the flag is cleared afterwards.
                    activity.getGameApplication()?.let { app ->
                        if (app.shouldPromptUpdate) {
                            // Create a listener to track request state updates.
                            val listener = InstallStateUpdatedListener { state: InstallState ->
                                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                                    unregisterListener()
                                    snackbar?.show()
                                }
                            }
                            // The listener is stored before registration so that
                            // unregisterListener and onActivityResult can find it.
                            installStateListener = listener
                            // Show update dialog
                            appUpdateManager?.registerListener(listener)
                            appUpdateManager?.startUpdateFlowForResult(appUpdateInfo,
                                    updateLauncher,
                                    AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build())
                            // The flag is cleared after the flow starts, so later checks skip the
                            // prompt until something sets it again.
                            app.shouldPromptUpdate = false
                        }
                    }
                }
            }
        }
    }

    /**
     * The listener is unregistered and the snackbar dismissed before the references are
     * dropped.
     */
    fun release() {
        unregisterListener()
        appUpdateManager = null
        snackbar = null
        installStateListener = null
    }

    /**
     * Registers the launcher for the in-app update flow and handles its result
     */
    private fun registerUpdateLauncher(): ActivityResultLauncher<IntentSenderRequest> =
            activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
                // Every flow result is routed to onActivityResult, which acts only on cancel or
                // failure.
                onActivityResult(it)
            }
}
