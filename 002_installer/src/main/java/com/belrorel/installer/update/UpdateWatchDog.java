package com.belrorel.installer.update;

import com.belrorel.installer.util.Exec;
import com.belrorel.installer.util.FileUtil;
import com.belrorel.installer.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * <p>
 * Small java WatchDog program. It watches the updates and patches directories
 * and, when a new package is uploaded, it launches the update or patch shell.
 * </p>
 * 
 * <p>
 * It is managed with the launching instruction <code>
 * updatewatchdog start|stop|restart
 * </code>
 * </p>
 */
public class UpdateWatchDog {

	private WatchService watcher;

	private File ldocInstallDir;

	private File updatesDir;

	private File patchesDir;

	private boolean trace = true;

	private static UpdateWatchDog instance;

	private static File pidFile = null;

	/**
	 * Singleton method, returns same instance every time
	 * 
	 * @return The watch dog
	 * 
	 * @throws IOException an error occurred
	 */
	public static UpdateWatchDog get() throws IOException {
		if (instance == null) {
			instance = new UpdateWatchDog();
		}
		return instance;
	}

	/**
	 * We can pass the arguments start, stop, restart to manage the instance of
	 * the watch dog from the console
	 * 
	 * @param args The command line arguments
	 */
	public static void main(String[] args) {
		// The pid file doubles as the run flag: its existence keeps the watch dog alive and
		// deleting it makes the running process exit.
		pidFile = new File(getWatchDogDir(), "pid");
		try {
			if (args == null || args.length == 0)
				get().start();
			else if ("start".equals(args[0]))
				get().start();
			else if ("stop".equals(args[0]))
				get().stop();
			else if ("restart".equals(args[0])) {
				get().stop();

				// Restart waits until the running instance's stop has removed the pid file before
				// starting a new one.
				while (pidFile.exists()) {
					try {
						Thread.sleep(2000);
					} catch (Throwable t) {
						/* eat me! */}
				}

				get().start();
			}
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
	}

	public static File getWatchDogDir() {
		File wdDir = new File(System.getProperty("user.dir"));
		try {
			/* Where am I located in the filesystem */
			File jarFile = new File(
					UpdateWatchDog.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
			// The code source is a jar in a subfolder of the watch dog directory, so two parent
			// steps reach it; on failure the working directory is used.
			wdDir = jarFile.getParentFile().getParentFile();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return wdDir;
	}

	private UpdateWatchDog() {
		// BelroRel installation directory
		this.ldocInstallDir = getWatchDogDir().getParentFile();
		Log.info("BelroRel installed in path " + ldocInstallDir.getAbsolutePath(), null);

		// updates directory path, this is the folder to watch
		this.updatesDir = new File(this.ldocInstallDir, "updates");

		// patches directory path, this is the folder to watch
		this.patchesDir = new File(this.ldocInstallDir, "patches");
		Log.info("Watching updates folder " + updatesDir.getAbsolutePath(), null);
		Log.info("Watching patches folder " + patchesDir.getAbsolutePath(), null);
	}

	/**
	 * Start thread to listen update directory
	 * 
	 * @throws Exception an error occurred
	 */
	public void start() throws Exception {
		// The pid file must exist before the monitor thread starts, otherwise that thread exits
		// the process at once.
		writePid();

		Thread watchdog = new Thread() {
			@Override
			public void run() {
				// Polls every 2 seconds; once the pid file is gone the whole JVM exits, which also
				// ends the blocking processEvents loop.
				while (pidFile.exists()) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
				trace = false;
				try {
					Thread.currentThread().interrupt();
				} catch (Throwable t) {/* eat me */}
				Log.info("Exiting", null);
				System.exit(0);
			}
		};

		watchdog.start();
		Log.info("Update Watch Dog started", null);
		// Runs on the calling thread and blocks until the process exits.
		processEvents();
	}

	/**
	 * Stop thread to listen update directory
	 */
	public void stop() throws Exception {
		Log.info("Stopping", null);
		// A second forced delete is attempted when the plain delete leaves the file behind.
		pidFile.delete();
		trace = false;
		if (pidFile.exists())
			FileUtils.forceDelete(pidFile);
	}

	/**
	 * Core method of this class! Init objects and loop while tracing, listening
	 * every event. When an update, patch or restart event occurs it executes
	 * the corresponding shell, like <code>./bin/update.sh</code>
	 * 
	 * @throws IOException IO error
	 */
	@SuppressWarnings("unchecked")
	void processEvents() throws IOException {
		watcher = FileSystems.getDefault().newWatchService();
		updatesDir.toPath().register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
				StandardWatchEventKinds.ENTRY_CREATE);
		patchesDir.toPath().register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
				StandardWatchEventKinds.ENTRY_CREATE);

		Log.info("Listen for events", null);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

		// take blocks until an event arrives, so a cleared trace is only noticed after the next
		// event or through the exit in start.
		while (trace) {
			WatchKey watchKey = null;
			try {
				watchKey = watcher.take();
			} catch (InterruptedException x) {
				continue;
			}

			for (WatchEvent<?> event : watchKey.pollEvents()) {
				if (!trace)
					break;

				try {
					WatchEvent.Kind kind = event.kind();
					WatchEvent<Path> ev = (WatchEvent<Path>) event;
					Path name = ev.context();
					// The event context is relative to the watched directory
					File file = ((Path) watchKey.watchable()).resolve(name).toFile();
					// No size read yet, so the waits below take a first reading and compare after a pause
					long size = -1;

					// Only names shaped like ldoc_upd-*.zip trigger an update; other files in the
					// folder are ignored.
					if (file.getName().startsWith("ldoc_upd-") && file.getName().endsWith(".zip")) {
						Log.info("Detected update package " + file.getName(), null);
						
						// Wait until the upload is completed
						while (file.length() != size) {
							size = file.length();
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
							}
						}

						Date now = new Date();
						String message = String.format("%s - %s: %s", df.format(now), kind.name(), file.getName());
						Log.info(message, null);

						Log.info("Launch the update", null);
						File command = new File(ldocInstallDir.getAbsolutePath() + "/bin/update");
						if (FileUtil.isWindows())
							command = new File(command.getAbsolutePath() + ".bat");
						else
							command = new File(command.getAbsolutePath() + ".sh");

						Exec.exec(command.getAbsolutePath(), null, updatesDir, -1);
					} else if (file.getName().startsWith("ldoc_patch-") && file.getName().endsWith(".zip")) {
						Log.info("Detected patch " + file.getName(), null);

						// Wait until the upload is completed
						while (file.length() != size) {
							size = file.length();
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
							}
						}

						Date now = new Date();
						String message = String.format("%s - %s: %s", df.format(now), kind.name(), file.getName());
						Log.info(message, null);

						Log.info("Launch the patch", null);
						File command = new File(ldocInstallDir.getAbsolutePath() + "/bin/patch");
						if (FileUtil.isWindows())
							command = new File(command.getAbsolutePath() + ".bat");
						else
							command = new File(command.getAbsolutePath() + ".sh");

						// Patch packages are handled from the updates directory as working
						// directory, same as updates.
						Exec.exec(command.getAbsolutePath(), null, updatesDir, -1);
					} else if (StandardWatchEventKinds.ENTRY_CREATE.name().equals(kind.name())
							&& file.getName().equals("restart")) {
						Log.info("Detected restart request", null);

						File command = new File(ldocInstallDir.getAbsolutePath() + "/bin/restart");
						if (FileUtil.isWindows())
							command = new File(command.getAbsolutePath() + ".bat");
						else
							command = new File(command.getAbsolutePath() + ".sh");

						Exec.exec(command.getAbsolutePath(), null, new File(ldocInstallDir, "bin"), -1);

						FileUtils.deleteQuietly(file);
					}
				} catch (Throwable t) {
					Log.error(t.getMessage(), t);
				} finally {
					// Resetting the key lets it report further events; an unreset key would stop
					// delivering events for its directory.
					if (watchKey != null)
						watchKey.reset();
				}
			}
		}
	}

	/**
	 * Creates a file named <b>pid</b> in the watch dog directory containing the
	 * PID of the process.
	 * 
	 * @return The PID. If something goes wrong returns null
	 */
	private String writePid() {
		pidFile = new File(getWatchDogDir(), "pid");

		FileWriter fw = null;
		String pid = null;
		try {
			// Write the PID into the file
			pid = ManagementFactory.getRuntimeMXBean().getName();
			// The runtime name has the form "pid@host", so the text before '@' is the process ID.
			pid = pid.substring(0, pid.indexOf("@"));
			fw = new FileWriter(pidFile, false);
			fw.write(pid);
			fw.flush();
		} catch (Throwable e) {
			/* Nothing to do */
		} finally {
			// If creating the writer failed, fw is null and there is nothing to close.
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
			}
		}
		return pid;
	}
}
