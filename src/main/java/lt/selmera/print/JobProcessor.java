package lt.selmera.print;

import java.util.ArrayList;

/**
 * Processes queued jobs one by one on a single background thread.
 */
public class JobProcessor implements Runnable {

	private static JobProcessor defaultInstance;

	public static synchronized JobProcessor defaultProcessor() {
		if (defaultInstance == null) {
			defaultInstance = new JobProcessor("Default JobProcessor");
		}
		return defaultInstance;
	}

	protected final ArrayList<Runnable> jobs;

	/** This thread will process jobs */
	protected Thread processor;

	/** true if there are no jobs */
	protected volatile boolean jobListEmpty;

	/**
	 * Concurrent hint for processor thread (to minimize
	 * InterruptedException-s)
	 */
	protected volatile boolean stopProcessing;

	/** Constructor with default name */
	public JobProcessor() {
		this("JobProcessor");
	}

	public JobProcessor(String name) {
		jobListEmpty = true;
		stopProcessing = false;
		jobs = new ArrayList<Runnable>();
		processor = new Thread(this);
		processor.setName(name);
		processor.setPriority(Thread.MIN_PRIORITY);
		processor.start();
	}

	/** Add a job to this processor */
	public void add(Runnable job) {
		if (processor == null) {
			return;
		}
		synchronized (jobs) {
			jobs.add(job);
			jobs.notify();
			jobListEmpty = false;
		}
	}

	/**
	 * Add a job to this processor and wait until it's processed NOTE: this
	 * method must not be called by the job processor thread (will block the
	 * processor forever)
	 */
	public void addAndWait(Runnable job) throws InterruptedException {
		if (processor == null) {
			return;
		}
		synchronized (job) {
			add(job);
			job.wait();
		}
	}

	/**
	 * Add a job to this processor and wait until it's processed NOTE: this
	 * method must not be called by the job processor thread (will block the
	 * processor forever)
	 */
	public void addAndWait(Runnable job, long timeout)
			throws InterruptedException {
		if (processor == null) {
			return;
		}
		synchronized (job) {
			add(job);
			job.wait(timeout);
		}
	}

	/**
	 * Interrupts the job processor thread and abort all jobs
	 */
	public void interruptAndAbort() {
		if (Thread.currentThread() == processor) {
			// interrupted from the current thread itself
			stopProcessing = true;
			processor = null;
		}

		if (processor == null) {
			// the current thread is not running
			return;
		}
		try {
			clearJobs();
			stopProcessing = true;
			processor.interrupt();
			processor.join();
			processor = null;
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Abort the job processor thread
	 * 
	 * @throws InterruptedException
	 */
	public void abort() throws InterruptedException {
		if (Thread.currentThread() == processor) {
			// aborted from the current thread itself
			stopProcessing = true;
			processor = null;
		}

		// clear all pending jobs
		clearJobs();

		if (processor == null) {
			// the current thread is not running
			return;
		}
		synchronized (processor) {
			waitForAll();
			stopProcessing = true;
			processor.interrupt();
		}
		processor.join();
		processor = null;
	}

	/**
	 * Shutdown the job processor, processing all current jobs
	 * 
	 * @throws InterruptedException
	 */
	public void shutdown() throws InterruptedException {
		if (Thread.currentThread() == processor) {
			return;
		}
		if (processor == null) {
			return;
		}
		synchronized (processor) {
			waitForAll();
			stopProcessing = true;
			processor.interrupt();
		}
		processor.join();
		processor = null;
	}

	/**
	 * Wait for all currently running jobs to finish. Must not be called by
	 * processor thread itself.
	 */
	public void waitForAll() throws InterruptedException {
		if (Thread.currentThread() == processor) {
			return;
		}
		if (processor == null) {
			return;
		}
		synchronized (processor) {
			if (jobListEmpty) {
				return;
			}
			// wait until the job list becomes empty
			processor.wait();
		}
	}

	private void clearJobs() {
		ArrayList<Runnable> dropped;
		synchronized (jobs) {
			dropped = new ArrayList<Runnable>(jobs);
			jobs.clear();
		}
		for (Runnable job : dropped) {
			synchronized (job) {
				job.notify(); // notify waiting for the dropped job
			}
		}
	}

	/** Should never be called from external code */
	public void run() {
		jobListEmpty = false;
		stopProcessing = false;
		while (!Thread.interrupted() && !stopProcessing && processNextJob())
			;
	}

	private boolean processNextJob() {
		Runnable nextJob;
		synchronized (jobs) {
			if (jobs.isEmpty()) {
				synchronized (processor) {
					// notify waiters that all jobs are done
					processor.notifyAll();
					jobListEmpty = true;
				}
				try {
					if (Thread.interrupted()) {
						return false;
					}
					if (stopProcessing) {
						return false;
					}
					jobs.wait(); // wait for more jobs
				} catch (InterruptedException ignored) {
					// job processor interrupted, exit from run method
					return false;
				}
			}
			nextJob = jobs.get(0);
			jobs.remove(0);
		}
		processJob(nextJob);
		return true;
	}

	protected void processJob(Runnable job) {
		try {
			job.run(); // process the job
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			synchronized (job) {
				job.notify(); // notify waiting for the job
			}
		}
		Thread.yield();
	}

}
