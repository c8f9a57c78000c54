/*
 * Wraps each runnable and hands it to the given executor service.
 */
package app.threading;

import app.log.Logger;
import tasks.RunnableWrapper;

import java.util.concurrent.ExecutorService;

public class PooledSubmitter implements RunnableSubmitter{
	
	private ExecutorService executor;
	
	public PooledSubmitter(ExecutorService executor) {
		this.executor = executor;
	}

	@Override
	public void submit(Runnable runnable) {
		try {
			executor.submit(new RunnableWrapper(runnable));
		} catch (Exception e ) {
			Logger.error("HSThreader", "Error while submitting request.", e);
		}
	}

}
