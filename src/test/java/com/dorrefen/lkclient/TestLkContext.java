package com.dorrefen.lkclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The program's application under Robolectric: the host reports no memory threshold, so the device's
 * memory info (which sizes the image and animation caches) is set as a device would report it, and the
 * manifest's content providers, which the host creates only on first use, are created first as on a device.
 */
public class TestLkContext extends LkContext {

    @Override
    public void onCreate() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.threshold = 64L * 1024 * 1024;
        memoryInfo.availMem = 512L * 1024 * 1024;
        memoryInfo.totalMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        super.onCreate();
    }
}
