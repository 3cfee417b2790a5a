package fipm.util;

/**
 * A background worker of FIPM (long running queries, features, visualisations,
 * Jython functions). All FIPMThreads run in the thread group "FIPM", so code
 * can test <code>Thread.currentThread().getThreadGroup().getName()</code>
 * to find out whether it already runs in a worker.
 * Subclasses implement {@link #run()} and read their input from {@link #parameter}.
 */
public abstract class FIPMThread extends Thread
{
	/** The thread group of all FIPMThreads */
	private static final ThreadGroup FIPM_GROUP = new ThreadGroup("FIPM");

	/** The objects the thread works on */
	protected Object[] parameter;

	/**
	 * Creates a new worker thread in the group "FIPM".
	 * @param parameter The objects the thread works on
	 * @param name The name of the thread
	 * @param description A description of the task (not kept)
	 */
	public FIPMThread(Object[] parameter, String name, String description)
	{
		super(FIPM_GROUP, name);
		this.parameter = parameter;
	}

	public abstract void run();

	/**
	 * Returns all living threads of the group "FIPM".
	 */
	public static Thread[] getAllFIPMThreads()
	{
		Thread[] threads = new Thread[FIPM_GROUP.activeCount() + 1];
		int count = FIPM_GROUP.enumerate(threads);
		while (count == threads.length) {
			threads = new Thread[threads.length * 2];
			count = FIPM_GROUP.enumerate(threads);
		}
		Thread[] result = new Thread[count];
		System.arraycopy(threads, 0, result, 0, count);
		return result;
	}
}
