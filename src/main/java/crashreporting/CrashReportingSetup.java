/*
 * Everything is static: init returns at once unless the Facebook SDK is initialized, then asks
 * FeatureManager about crash, error and ANR reporting. Each answer arrives as a boolean in its
 * callback, which enables the matching handler only when true. Crash reporting also turns on crash
 * shielding and thread checks when those features are enabled.
 */
package crashreporting;

import anr.AnrHandler;

import com.facebook.internal.FeatureManager;
import com.facebook.FacebookSdk;

import crash.CrashHandler;

import crashshield.CrashShieldMonitor;

import errorreport.ErrorReportHandler;

import threadcheck.ThreadCheckHandler;

/**
 * Sets up the various components of the crash reporting tools.
 */
public final class CrashReportingSetup {

    public static final CrashReportingSetup instance = new CrashReportingSetup();

    private CrashReportingSetup() {
        // NOP
    }

    public static final void init() {
        // Nothing is registered when the SDK is not yet initialized.
        if (!FacebookSdk.isInitialized()) {
            return;
        }

        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport, CrashReportingSetup::enableCrashReporting);
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport, CrashReportingSetup::enableErrorReporting);
        FeatureManager.checkFeature(FeatureManager.Feature.AnrReport, CrashReportingSetup::enableAnrReporting);
    }

    private static final void enableCrashReporting(boolean enabled) {
        if (enabled) {
            CrashHandler.instance.enable();

            // These sub-features are checked only inside an enabled crash-report callback, so they
            // stay off when crash reporting is off.
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                CrashShieldStarter.start();
                CrashShieldMonitor.enable();
            }

            if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                ThreadCheckHandler.enable();
            }
        }
    }

    private static final void enableErrorReporting(boolean enabled) {
        if (enabled) {
            ErrorReportHandler.enable();
        }
    }

    private static final void enableAnrReporting(boolean enabled) {
        if (enabled) {
            AnrHandler.enable();
        }
    }
}
