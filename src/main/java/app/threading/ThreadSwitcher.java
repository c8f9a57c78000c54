package app.threading;

/**
 * Utility class to switch between Main-/WorkThreads.
 */
public class ThreadSwitcher {
	private final RunnableSubmitter callbackExecutor;
	private final RunnableSubmitter ioExecutor;
	private final RunnableSubmitter workExecutor;
	private final Object lock = new Object();
	
	public ThreadSwitcher(RunnableSubmitter ioExecutor, RunnableSubmitter workExecutor, RunnableSubmitter callbackExecutor) {
		this.ioExecutor = ioExecutor;
		this.workExecutor = workExecutor;
		this.callbackExecutor = callbackExecutor;
	}
	
	/**
	 * Runs the given runnable and waits till its execution in workThread is finished.
	 */
	public void submitAndWait(Runnable runnable) {
		CompletionRunnable completionRunnable = new CompletionRunnable(runnable);
		
		// Holding the lock lets only one caller wait at a time, so concurrent submitAndWait calls
		// run their work one after another.
		synchronized (lock) {
			submitToWork(completionRunnable);
			// Returns once the runnable has finished, even if it threw, or early if this thread is
			// interrupted.
			completionRunnable.awaitCompletion();
		}
	}
	
	public RunnableSubmitter getIoExecutor() {
		return ioExecutor;
	}
	
	/**
	 * Passes through the work executor first, then hands the runnable to the callback executor.
	 */
	public void submitToCallback(final Runnable runnable) {
		// The runnable reaches the callback executor only once the work executor gets to this
		// task.
		workExecutor.submit(new Runnable() {
			@Override
			public void run() {
				callbackExecutor.submit(runnable);
			}
		});
	}
	
	public void submitToWork(Runnable runnable) {
		workExecutor.submit(runnable);
	}
	
}
