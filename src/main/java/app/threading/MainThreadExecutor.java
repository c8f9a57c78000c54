/*
 * Runs each wrapped runnable on the Android main thread: inline when already there, otherwise
 * posted to the main looper's queue.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import tasks.RunnableWrapper;

public class MainThreadExecutor implements RunnableSubmitter {

	@Override
	public void submit(Runnable runnable) {
		runnable = new RunnableWrapper(runnable);

		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
