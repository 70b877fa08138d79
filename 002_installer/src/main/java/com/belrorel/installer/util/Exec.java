package com.belrorel.installer.util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Exec {

	/**
	 * Runs a command in a folder and waits for its end, sharing this process's output.
	 * 
	 * @param command path of the program to run
	 * @param env entries NAME=value added to the environment, or null
	 * @param dir the working folder
	 * @param timeout seconds to wait before the command is killed; <= 0 waits with no limit
	 * 
	 * @return the exit code, or -1 when the command was killed
	 */
	public static int exec(String command, String[] env, File dir, int timeout)
			throws IOException, InterruptedException {
		// command is one program with no arguments; inheritIO sends its output to this process's
		// console.
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir).inheritIO();
		if (env != null)
			for (String entry : env) {
				// Split at the first '=' only: "A=b=c" sets A to "b=c".
				String[] pair = entry.split("=", 2);
				pb.environment().put(pair[0], pair[1]);
			}
		Process process = pb.start();
		if (timeout <= 0)
			return process.waitFor();
		if (process.waitFor(timeout, TimeUnit.SECONDS))
			return process.exitValue();
		// After a kill there is no exit code to read, so -1 is returned.
		process.destroyForcibly();
		return -1;
	}
}
