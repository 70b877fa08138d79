/*
 * Drives the installer's command-line tools as an operator would: through their main methods, a
 * child JVM or an Ant build file. It then checks the files, database rows and printed output they
 * produce. Helpers capture standard output, read properties files and poll for conditions that a
 * separate process makes true.
 */
package com.belrorel.installer.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrorel.installer.util.JavaUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each installer program through its main, or its Ant build file, as its users do.
 */
public class InstallerToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Standard output is swapped for an autoflushing buffer and restored in finally, so a failing
	 * main cannot leave it redirected.
	 */
	private static String out(Callable<?> main) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.call();
		} finally {
			System.setOut(stdout);
		}
		return buffer.toString();
	}

	private static Properties load(File file) throws Exception {
		Properties prop = new Properties();
		try (FileReader reader = new FileReader(file)) {
			prop.load(reader);
		}
		return prop;
	}

	/**
	 * Polls up to 100 times with 200 ms pauses, about 20 s in all, then returns one last check so
	 * a condition met at the end still counts.
	 */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(200);
		return condition.call();
	}

	@Test
	public void javaHomesFromTheRegistry() throws Exception {
		String printed = out(() -> {
			JavaUtil.main(new String[0]);
			return null;
		});
		assertTrue(printed, printed.contains("JDK: /usr/lib/jvm/java-17-openjdk-amd64"));
		assertTrue(printed, printed.contains("JRE: /usr/lib/jvm/java-17-openjdk-amd64"));
		// WindowsRegistry returns null whenever reg fails, is missing or prints no matching line,
		// so a missing key gives null on any platform.
		assertEquals(null, WindowsRegistry.read("HKEY_LOCAL_MACHINE\\SOFTWARE\\None", "JavaHome"));
	}

	@Test(timeout = 20000)
	public void pathsOfFoldersAndOfOrphans() throws Exception {
		File config = tmp.newFile();
		FileUtils.write(config, "jdbc.driver=org.hsqldb.jdbc.JDBCDriver\njdbc.url=jdbc:hsqldb:mem:paths\n"
				+ "jdbc.username=sa\njdbc.password=\n", UTF_8);
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:paths", "sa", "");
				Statement stmt = con.createStatement()) {
			stmt.execute("create table ld_folder (ld_id bigint, ld_name varchar(255), ld_parentid bigint, "
					+ "ld_path varchar(255), ld_deleted int)");
			// Expected paths: 1 is the root "/", 2 under it is "/2", and 3 under 2 is "/2/3". The
			// parent 9 of folder 4 has no row, and the parent 6 of folder 5 is deleted, so each
			// gets a path of its own id alone. The deleted folder 6 keeps a null path.
			stmt.execute("insert into ld_folder values (1, '/', 1, null, 0), (2, 'a', 1, null, 0), "
					+ "(3, 'b', 2, null, 0), (4, 'c', 9, null, 0), (5, 'd', 6, null, 0), (6, 'e', 1, null, 1)");
			PathCalculator.main(new String[] { config.getPath() });

			ResultSet rs = stmt.executeQuery("select ld_path from ld_folder order by ld_id");
			for (String path : new String[] { "/", "/2", "/2/3", "/4", "/5", null }) {
				rs.next();
				assertEquals(path, rs.getString(1));
			}
		}
	}

	@Test
	public void jtdsUrlWithInstance() throws Exception {
		File config = tmp.newFile();
		FileUtils.write(config, "jdbc.url=jdbc:jtds:sqlserver://db.example/docs;instance=SQLEXPRESS;user=x\n", UTF_8);
		JtdsToSQLServer.main(new String[] { config.getPath() });
		// The jTDS URL is expected to become a SQL Server driver URL with port 1433 added, the
		// path as databaseName and instance as instanceName, with the user setting dropped.
		assertEquals("jdbc:sqlserver://db.example:1433;databaseName=docs;instanceName=SQLEXPRESS",
				load(config).getProperty("jdbc.url"));
	}

	@Test
	public void propertiesAsXmlEntries() throws Exception {
		// The tool reads this fixed location, and the whole tree is deleted in finally. Entries
		// are expected sorted by key, so a comes before b.
		File file = new File("/fileserver.example/staff/BelroRel/rilasci/7.7.4/context.properties");
		try {
			FileUtils.write(file, "b=2\na=1\n", UTF_8);
			assertEquals("<entry key=\"a\" value=\"1\" />\n<entry key=\"b\" value=\"2\" />\n", out(() -> {
				PropertiesToXml.main(new String[0]);
				return null;
			}));
		} finally {
			FileUtils.deleteDirectory(new File("/fileserver.example"));
		}
	}

	@Test
	public void defaultsReplicatedToTenants() throws Exception {
		File context = tmp.newFile();
		File tenants = tmp.newFile();
		FileUtils.write(context, "default.name=x\ndefault.size=1\nacme.size=2\n", UTF_8);
		// The tenants file starts with a header and also holds a blank line and default; none of
		// these becomes a tenant.
		FileUtils.write(tenants, "ld_name\nacme\n   \ndefault\nbeta\n", UTF_8);
		ReplicateTenantProperties.main(new String[] { context.getPath(), tenants.getPath() });

		Properties prop = load(context);
		assertEquals("x", prop.getProperty("acme.name"));
		assertEquals("2", prop.getProperty("acme.size"));
		assertEquals("1", prop.getProperty("beta.size"));
		// Six entries: the two defaults, acme.size kept at 2 plus a copied acme.name, and
		// beta.name and beta.size both copied.
		assertEquals(6, prop.size());
	}

	@Test
	public void watchDogLaunchesTheUpdate() throws Exception {
		File install = tmp.newFolder();
		File classes = new File(install, "watchdog/lib/classes");
		FileUtils.copyDirectory(new File("target/classes"), classes);
		new File(install, "patches").mkdir();
		File update = new File(install, "bin/update.sh");
		FileUtils.write(update, "#!/bin/sh\nwc -c < ldoc_upd-1.zip > ../size; mv ../size ../updated\n", UTF_8);
		update.setExecutable(true);
		File log = new File(install, "watchdog.log");
		// The watchdog runs in its own JVM on the copied classes plus the commons-io jar.
		String cp = classes + File.pathSeparator
				+ new File(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String java = System.getProperty("java.home") + "/bin/java";
		String main = UpdateWatchDog.class.getName();

		new File(install, "updates").mkdir();
		Process dog = new ProcessBuilder(java, "-cp", cp, main, "start").redirectErrorStream(true)
				.redirectOutput(log).start();
		try {
			assertTrue(await(() -> log.exists() && FileUtils.readFileToString(log, UTF_8).contains("Listen")));
			// The package grows after its creation: the update starts once its upload is over
			File zip = new File(install, "updates/ldoc_upd-1.zip");
			FileUtils.write(zip, "a", UTF_8);
			Thread.sleep(1000);
			FileUtils.write(zip, "bc", UTF_8, true);
			assertTrue(await(() -> new File(install, "updated").exists()));
			// 3 bytes shows that the update read the package after its second write.
			assertEquals("3", FileUtils.readFileToString(new File(install, "updated"), UTF_8).trim());

			new ProcessBuilder(java, "-cp", cp, main, "stop").start().waitFor();
			assertTrue(dog.waitFor(20, TimeUnit.SECONDS));
			// stop must end the watchdog within 20 s and remove its pid file. destroyForcibly in
			// finally always ends the process, even when an assertion fails first.
			assertFalse(new File(install, "watchdog/pid").exists());
		} finally {
			dog.destroyForcibly();
		}
	}

	@Test
	public void licenceTaskRefuses() throws Exception {
		assertEquals("Unable to find the license file " + new File(tmp.getRoot(), "none"),
				checkLicense(new File(tmp.getRoot(), "none")));
		assertEquals("License is not valid", checkLicense(tmp.newFile("license.lic")));
	}

	/**
	 * Runs the check target of license.xml with the license path as a user property, and returns
	 * the message of the BuildException it must throw.
	 */
	private static String checkLicense(File license) {
		Project project = new Project();
		project.init();
		project.setUserProperty("license", license.getPath());
		ProjectHelper.configureProject(project, new File("license.xml"));
		return assertThrows(BuildException.class, () -> project.executeTarget("check")).getMessage();
	}
}
