package app.launcher;

import android.app.Activity;

public interface GameActivity2 {

  ResultCallback getResultCallback();

  androidx.activity.result.c_2 getResultLauncher();

  void finishLaunch();

  Activity getActivity();
}
