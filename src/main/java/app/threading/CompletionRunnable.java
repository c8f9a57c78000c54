package app.threading;

import app.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Special {@link Runnable} that notifies a thread about its completion.
 * <p>
 * If a thread A wants to submit a runnable to an executor and wants to wait for the completion, thread A can submit
 * the runnable, which is wrapped into a {@link CompletionRunnable}, to the executor and can call
 * {@link #awaitCompletion()} that blocks the current thread until the runnable finishes its execution, or an exception
 * occured.
 * </p>
 */
public class CompletionRunnable implements Runnable {
	private final Runnable delegate;
	private final Object lock = new Object();
	private AtomicBoolean completed = new AtomicBoolean(false);
	
	public CompletionRunnable(Runnable delegate) {
		this.delegate = delegate;
	}
	
	public void awaitCompletion() {
		synchronized (lock) {
			try {
				// The loop covers spurious wakeups and a run that finished before the wait began.
				while (completed.get() == false) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				Logger.d("NotifyingRunnable", "Exception in NotifyingRunnable", e);
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		// The delegate runs under the lock, so a waiter starts waiting either before the run or
		// after it.
		synchronized (lock) {
			try {
				delegate.run();
			} finally {
				completed.set(true);
				lock.notifyAll();
			}
		}
	}
}
