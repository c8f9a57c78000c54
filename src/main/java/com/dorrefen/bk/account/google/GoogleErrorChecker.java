/*
 * Static helpers that decide how Google sign-in is handled: whether a failure is a Google
 * authorization error, whether Play Services can be used, and which helper classes to build. The
 * availability check first honours the app's own switch on GameSession and only then asks
 * GoogleApiAvailability. Both factory methods branch on that answer.
 */
package com.dorrefen.bk.account.google;

import android.content.Context;

import androidx.activity.result.ActivityResultCaller;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.ui.main.BkBaseActivity;

import app.support.GameSession;

public abstract class GoogleErrorChecker {

    /**
     * Looks for a ClientCommand only as the throwable itself or as its direct cause; deeper causes
     * are not searched. A null throwable reaches getCause and throws NullPointerException.
     */
    public static boolean isAuthorizationError(int requestType, Throwable throwable) {
        ClientCommand command;
        if (throwable instanceof ClientCommand) {
            command = (ClientCommand) throwable;
        } else if (throwable.getCause() instanceof ClientCommand) {
            command = (ClientCommand) throwable.getCause();
        } else {
            command = null;
        }

        if (command == null) {
            return false;
        }

        String msg = command.serverMessage;
        // True only for request type 2 and a server message starting with this prefix; a null
        // message yields false.
        return requestType == 2 &&
                msg != null && msg.startsWith("could not authorize google account");
    }

    public static boolean isPlayServicesAvailable(Context context) {
        Context applicationContext = context.getApplicationContext();
        // If the application is not a GameSession, the switch is skipped and only the Play
        // Services check decides.
        if (applicationContext instanceof GameSession) {
            GameSession app = (GameSession) applicationContext;
            boolean playServicesEnabled = app.isPlayServicesEnabled();
            if (!playServicesEnabled) {
                return false;
            }
        }
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(applicationContext)
                == ConnectionResult.SUCCESS;
    }

    public static GoogleAchievementHandler createAchievementHandler(BkBaseActivity activity) {
        // Returns null when Play Services are unusable, so callers must check the result.
        return isPlayServicesAvailable(activity) ? new GoogleAchievementHandler(activity) : null;
    }

    public static GoogleTokenHelper createTokenHelper(BkBaseActivity activity,
                                                     ActivityResultCaller resultCaller) {
        // Falls back to the browser login handler, so a token helper is returned in either case.
        return isPlayServicesAvailable(activity) ? new GoogleSignInHandler(activity, resultCaller) :
                new GoogleLoginHandlerBrowser(activity, resultCaller);
    }
}
