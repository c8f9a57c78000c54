package app.launcher;

import android.app.Activity;

public interface GameActivity2 {

  ResultCallback getResultCallback();

  androidx.activity.result.ActivityResultLauncher getResultLauncher();

  void finishLaunch();

  Activity getActivity();
}
