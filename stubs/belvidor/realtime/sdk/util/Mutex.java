// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

/**
 * An exclusive lock. Unlike a monitor, it may be released by any thread.
 */
public class Mutex
{
	private boolean locked = false;

	public Mutex()
	{
	}

	/**
	 * Blocks until the lock is free, then takes it.
	 */
	public synchronized void getExclusiveLock()
	{
		boolean interrupted = false;
		while (locked)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
		}
		locked = true;
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/**
	 * Frees the lock and wakes one waiter.
	 */
	public synchronized void release()
	{
		locked = false;
		notify();
	}
}
