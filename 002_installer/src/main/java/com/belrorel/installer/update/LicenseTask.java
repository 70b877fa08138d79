/*
 * Ant task that fails the build unless a license file is readable, valid and within its support
 * period, and, when asked, has the patch and update features enabled. execute resolves the file
 * and obtains the license manager for it. It then runs the expiry, patch and update checks in that
 * order, stopping at the first failure. The helpers read features through the no-argument manager
 * lookup, so they are called only after execute has obtained the manager for the file.
 */
package com.belrorel.installer.update;

import com.logicalobjects.jlicense.license.LicenseManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task checks if the license is valid, the support contract is not
 * expired and patches and updates are enabled.
 */
public class LicenseTask extends Task {
	private String license;

	/**
	 * Any value other than exactly "true" turns the patch check off, and the same holds for
	 * checkUpdates.
	 */
	private String checkPatches = "true";

	private String checkUpdates = "true";

	@Override
	public void execute() throws BuildException {
		File licenseFile = new File(license);
		if (!licenseFile.exists() || !licenseFile.isFile() || !licenseFile.canRead())
			throw new BuildException("Unable to find the license file " + license);

		try {
			LicenseManager manager = LicenseManager.getInstance(licenseFile.getPath(), "");
			if (!manager.isValid())
				throw new Exception("License is not valid");

			if (isSupportExpired())
				throw new Exception("Your support contract expired");

			if (!isPatchesEnabled())
				throw new Exception("Patches are disabled");

			if (!isUpdatesEnabled())
				throw new Exception("Updates are disabled");
		} catch (Throwable t) {
			// Every failure, including ones raised by the license manager, surfaces as a
			// BuildException carrying only the original message.
			throw new BuildException(t.getMessage());
		}
	}

	private static boolean isSupportExpired() throws ParseException {
		String expiration = LicenseManager.getInstance().getFeature("SupportExpiration");
		// A missing or blank value, or one containing "never" anywhere, means support does not
		// expire.
		if (expiration == null || expiration.trim().isEmpty() || expiration.indexOf("never") != -1)
			return false;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The parsed date is midnight at the start of the given day, so support counts as expired
		// from the first moment of that day.
		Date licDate = df.parse(expiration);
		Date now = new Date();

		if (now.compareTo(licDate) > 0)
			return true;
		else
			return false;
	}

	private boolean isUpdatesEnabled() throws ParseException {
		if (!"true".equals(checkUpdates))
			return true;

		String val = LicenseManager.getInstance().getFeature("Feature_35");
		// Only the exact value "enabled" passes; a missing feature fails the check.
		return "enabled".equals(val);
	}

	private boolean isPatchesEnabled() throws ParseException {
		if (!"true".equals(checkPatches))
			return true;

		String val = LicenseManager.getInstance().getFeature("Feature_41");
		return "enabled".equals(val);
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getCheckPatches() {
		return checkPatches;
	}

	public String getCheckUpdates() {
		return checkUpdates;
	}

	public void setCheckPatches(String checkPatches) {
		this.checkPatches = checkPatches;
	}

	public void setCheckUpdates(String checkUpdates) {
		this.checkUpdates = checkUpdates;
	}
}
