// Stand-in of the host platform: see the README.
package com.belrorel.core.task;

import com.belrorel.core.security.dao.UserDAO;
import com.belrorel.util.config.ContextProperties;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A task that the platform's scheduler runs.
 */
public abstract class Task implements Runnable {

	protected Logger log = LoggerFactory.getLogger(Task.class);

	protected ContextProperties config;

	/**
	 * The number of steps of a run, and the steps done.
	 */
	protected long size;

	protected long progress;

	protected boolean interruptRequested = false;

	protected UserDAO userDao;

	private final String name;

	public Task(String name) {
		this.name = name;
	}

	public void setUserDao(UserDAO userDao) {
		this.userDao = userDao;
	}

	protected abstract void runTask();

	protected abstract String prepareReport(Locale locale);

	protected void next() {
		progress++;
	}

	/**
	 * One run, as the scheduler calls it: the task's work, then its report in the log.
	 */
	@Override
	public void run() {
		progress = 0;
		try {
			runTask();
			log.info("Task {} finished\n{}", name, prepareReport(Locale.ENGLISH));
		} catch (RuntimeException e) {
			log.error("Task " + name + " failed", e);
		}
	}
}
