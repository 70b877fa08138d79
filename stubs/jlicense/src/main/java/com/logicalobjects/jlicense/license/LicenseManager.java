package com.logicalobjects.jlicense.license;

/**
 * Stand-in of the licence library, which is not served: it always refuses. No licence file, key,
 * setting or date makes it valid or enables a feature.
 */
public class LicenseManager {

	private static final LicenseManager instance = new LicenseManager();

	public static LicenseManager getInstance() {
		return instance;
	}

	public static LicenseManager getInstance(String licenseFile, String key) {
		return instance;
	}

	public boolean isValid() {
		return false;
	}

	public boolean isEnabled(String feature) {
		return false;
	}

	public String getFeature(String name) {
		return null;
	}
}
