/*
 * Single-method contract for handing a runnable to an execution context.
 */
package app.threading;

public interface RunnableSubmitter {
	public void submit(Runnable runnable);
}
