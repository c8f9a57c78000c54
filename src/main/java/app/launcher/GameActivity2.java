/*
 * Declares what a launching activity exposes: result callback, result launcher, host Activity and
 * a finish hook.
 */
package app.launcher;

import android.app.Activity;

import app.callback2.ResultCallback;

public interface GameActivity2 {

  ResultCallback getResultCallback();

  androidx.activity.result.ActivityResultLauncher getResultLauncher();

  void finishLaunch();

  Activity getActivity();
}
