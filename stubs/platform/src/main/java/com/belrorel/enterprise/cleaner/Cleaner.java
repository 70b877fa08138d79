// Stand-in of the host platform: see the README.
package com.belrorel.enterprise.cleaner;

import com.belrorel.util.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cleans the database with the statements of a script, a classpath resource, separated by ';'
 * (lines that start with -- are comments).
 */
public abstract class Cleaner implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(Cleaner.class);

	private Connection connection;

	private String dbScript;

	public Cleaner() {
	}

	public Cleaner(Connection connection) {
		this.connection = connection;
	}

	public void setDbScript(String dbScript) {
		this.dbScript = dbScript;
	}

	protected abstract void beforeDbUpdate();

	protected abstract void afterDbUpdate();

	/**
	 * Runs the script on the given connection, or else on one of the platform's data source.
	 */
	@Override
	public void run() {
		try (InputStream in = getClass().getResourceAsStream(dbScript)) {
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			Connection con = connection != null ? connection
					: Context.get().getBean(DataSource.class).getConnection();
			try (Statement stmt = con.createStatement()) {
				beforeDbUpdate();
				for (String sql : script.split(";"))
					if (!sql.isBlank())
						stmt.executeUpdate(sql);
				afterDbUpdate();
			} finally {
				if (connection == null)
					con.close();
			}
		} catch (Exception e) {
			log.error("Unable to run " + dbScript, e);
		}
	}
}
