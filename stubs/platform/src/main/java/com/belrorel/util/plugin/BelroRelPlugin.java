// Stand-in of the host platform: see the README.
package com.belrorel.util.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plug-in: install() records what it registers, and the platform's start acts on it.
 */
public abstract class BelroRelPlugin {

	private final List<String> schedulings = new ArrayList<String>();

	private final Map<String, String> loggers = new LinkedHashMap<String, String>();

	/**
	 * Each servlet as { name, class, path }.
	 */
	private final List<String[]> servlets = new ArrayList<String[]>();

	private boolean restartRequired = false;

	public void install() throws PluginException {
	}

	/**
	 * Asks the scheduler to run the task bean of the name.
	 */
	protected void addScheduling(String taskName) {
		schedulings.add(taskName);
	}

	/**
	 * Gives the log category an appender of its own, the log file of that name.
	 */
	protected void addLogger(String category, String appender) {
		loggers.put(category, appender);
	}

	protected void addServlet(String name, String servletClass, String path) {
		servlets.add(new String[] { name, servletClass, path });
	}

	protected void setRestartRequired() {
		restartRequired = true;
	}

	public List<String> getSchedulings() {
		return schedulings;
	}

	public Map<String, String> getLoggers() {
		return loggers;
	}

	public List<String[]> getServlets() {
		return servlets;
	}

	public boolean isRestartRequired() {
		return restartRequired;
	}
}
