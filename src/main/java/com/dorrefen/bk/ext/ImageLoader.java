/*
 * Determines and holds the device's memory and screen class. detectSpecs picks NORMAL or LOW
 * memory from the ActivityManager threshold and TABLET or MOBILE from a boolean resource, and
 * reports both to Breadcrumbs. downgradeMemorySpec later moves the memory class to the previous
 * MemorySpec constant. getMemoryStats separately reports a seven-slot snapshot of heap use
 * measured against that threshold.
 */
package com.dorrefen.bk.ext;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import app.errors.Breadcrumbs;
import com.dorrefen.bk.R;
import settings.AppSettingsOpener;
import app.log.Logger;

import com.dorrefen.common.IDeviceProfile;

public class ImageLoader implements IDeviceProfile {
    private MemorySpec memorySpec = MemorySpec.NO_MEMORY;
    private ScreenSpec screenSpec = ScreenSpec.MOBILE;

    public static long[] getMemoryStats(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = AppSettingsOpener.getMemoryInfo(activityManager);

        // All seven slots stay 0 when the memory info is unavailable.
        long[] stats = new long[7];
        if (memInfo != null) {
            Runtime runtime = Runtime.getRuntime();
            long available = runtime.freeMemory();

            long max = memInfo.threshold;
            long total = runtime.totalMemory();
            long allocated = total - available;
            // Share of the threshold already used by the heap. For example, 30 MB allocated
            // against a 120 MB threshold gives round(0.25 * 100) = 25, so slot 5 gets 75.
            long percent = Math.round(((allocated * 1.0d) / max) * 1.0d * 100);

            // Integer division floors, so a threshold of 100,000,000 bytes gives 95 megabytes.
            long megabytes = max / (1024 * 1024);
            Breadcrumbs.setMemoryThresholdMegabytes(megabytes);

            stats[0] = megabytes; // App Memory Threshold
            stats[1] = total / 1024; // Total Memory
            stats[2] = allocated / 1024; // Allocated Memory
            stats[3] = available / 1024; // Available Memory
            stats[4] = percent; // Allocated percent
            stats[5] = 100 - percent; // Available percent
            // Headroom in kilobytes; it turns negative once allocation passes the threshold.
            stats[6] = (max - allocated) / 1024; // Available Memory (from max allocation)
        }
        return stats;
    }

    public MemorySpec getLowerMemorySpec() {
        synchronized (this) {
            // NO_MEMORY yields null. Any other spec yields the constant declared just before it,
            // so the order of the MemorySpec constants decides what a downgrade means.
            if (this.memorySpec.equals(MemorySpec.NO_MEMORY)) {
                return null;
            }

            int ordinal = this.memorySpec.ordinal();
            MemorySpec[] values = MemorySpec.values();
            return values[ordinal - 1];
        }
    }

    public void setMemorySpec(MemorySpec memorySpec) {
        Logger.withTag("DeviceProfile").log("Changed memory spec from "
                + this.memorySpec.name() + " to " + memorySpec.name());
        this.memorySpec = memorySpec;
        Breadcrumbs.setMemoryDeviceSpec(memorySpec);
    }

    public void downgradeMemorySpec() {
        // Does nothing when the current spec is NO_MEMORY, because the lookup then returns null.
        MemorySpec spec = getLowerMemorySpec();
        if (spec != null) {
            setMemorySpec(spec);
        }
    }

    public void detectSpecs(Context ctx) {
        ActivityManager activityManager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memInfo = AppSettingsOpener.getMemoryInfo(activityManager);

        MemorySpec spec;
        // A null memory info falls back to NORMAL. For example, a threshold of 40,000,000 bytes
        // gives LOW, while 48,000,000 or more gives NORMAL.
        if (memInfo == null || memInfo.threshold >= 48000000) {
            spec = MemorySpec.NORMAL;
        } else {
            spec = MemorySpec.LOW;
        }

        // Assigned directly rather than through setMemorySpec, so no change is logged. Breadcrumbs
        // is updated at the end of the method instead.
        memorySpec = spec;

        ScreenSpec screenSpec;
        Resources resources = ctx.getResources();

        if (resources.getBoolean(R.bool.is_tablet)) {
            screenSpec = ScreenSpec.TABLET;
        } else {
            screenSpec = ScreenSpec.MOBILE;
        }

        this.screenSpec = screenSpec;

        Breadcrumbs.setMemoryDeviceSpec(memorySpec);
        Breadcrumbs.setScreenDeviceSpec(screenSpec);
    }

    @Override
    public boolean supportsMemory(final MemorySpec spec) {
        // True only when the current spec's ordinal is strictly below the given one's, so equal
        // specs give false.
        return memorySpec.ordinal() < spec.ordinal();
    }

    public MemorySpec getMemorySpec() {
        return memorySpec;
    }

    public ScreenSpec getScreenSpec() {
        return screenSpec;
    }
}
