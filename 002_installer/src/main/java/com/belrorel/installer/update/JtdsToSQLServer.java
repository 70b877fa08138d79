/*
 * Rewrites a jTDS SQL Server JDBC URL, found in the properties file named by the first argument,
 * into the Microsoft driver format and saves the file in place. main loads the file and exits
 * early for any other URL. It then pulls host, port, database and instance out of the URL and
 * hands the updated properties to write.
 */
package com.belrorel.installer.update;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Utility to translate from JTDS URL format to the new Microsoft format for SQL
 * Server databases
 */
public class JtdsToSQLServer {
	public static void main(String[] args) throws FileNotFoundException, IOException {
		Properties config = new Properties();
		try (FileReader reader = new FileReader(args[0])) {
			config.load(reader);
		}
		String src = config.getProperty("jdbc.url");
		if (!src.startsWith("jdbc:jtds:sqlserver:")) {
			System.out.println("Current database is not SQL Server, no need to touch the configuration");
			System.exit(0);
		}

		// Converts the JTDS URL to the Microsoft format
		System.out.println("Found SQL Server connection URL: " + src);
		URL url = new URL(src.replace("jdbc:jtds:sqlserver", "http"));

		String host = url.getHost();
		int port = url.getPort();
		// A URL with no explicit port reports -1, which becomes the SQL Server default 1433.
		if (port == -1)
			port = 1433;

		// Now the database
		String database = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		if (database.contains(";"))
			database = database.substring(0, database.indexOf(';'));

		// Check if we have a name of instance specified
		String instance = "";
		if (url.getPath().contains("instance=")) {
			instance = url.getPath().substring(url.getPath().lastIndexOf("instance=") + "instance=".length());
			if (instance.contains(";"))
				instance = instance.substring(0, instance.indexOf(';'));
		}

		String template = "jdbc:sqlserver://%s:%d;databaseName=%s;instanceName=%s";
		String dst = String.format(template, host, port, database, instance);
		System.out.println("New converted SQL Server URL: " + dst);

		config.setProperty("jdbc.url", dst);
		write(config, new File(args[0]));
	}

	/**
	 * Overwrites the whole file without its previous comments; errors from store propagate, while
	 * errors on flush or close are swallowed.
	 */
	private static void write(Properties prop, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			prop.store(fos, "");
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Throwable x) {
					/* eat everything */
				}
			}
		}
	}
}
