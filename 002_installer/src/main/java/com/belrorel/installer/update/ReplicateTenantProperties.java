/*
 * Copies every default.* property in a context file to each listed tenant that lacks it, then
 * saves the file. The String overload reads tenant names from a text file and filters them. It
 * then passes them with the context file to the File overload, which collects the defaults by base
 * name and fills in the missing tenant keys.
 */
package com.belrorel.installer.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This tools takes the properties of the defaults and replicates them for all
 * other tenants after.
 */
public class ReplicateTenantProperties {
	public static void main(String[] args) throws FileNotFoundException, IOException {
		replicateProperties(args[0], args[1]);
	}

	public static void replicateProperties(String contextFile, String tenantsFile)
			throws FileNotFoundException, IOException {
		List<String> tenants = new ArrayList<String>();

		// Load the file of the tenants
		String line;
		BufferedReader br = new BufferedReader(new FileReader(tenantsFile));
		while ((line = br.readLine()) != null) {
			// Blank and whitespace-only lines are ignored.
			if (line == null || line.trim().isEmpty())
				continue;
			String tenant = line.trim();
			// The default tenant and lines containing a space or ld_name are dropped, so only
			// single-word names are kept.
			if (!"default".equals(tenant) && !tenant.contains("ld_name") && !tenant.contains(" ")) {
				tenants.add(tenant);
			}
		}
		br.close();

		// With no tenants left, the context file is neither read nor rewritten.
		if (!tenants.isEmpty()) {
			System.out.println("Detected tenants " + tenants);
			replicateProperties(new File(contextFile), tenants);
		}
	}

	public static void replicateProperties(File contextFile, Collection<String> tenants)
			throws FileNotFoundException, IOException {
		Properties prop = new Properties();
		try (FileReader reader = new FileReader(contextFile)) {
			prop.load(reader);
		}

		Map<String, String> params = new HashMap<String, String>();

		// Load all default parameters
		Set<Object> keys = prop.keySet();
		for (Object key : keys) {
			String keyString = key.toString();

			if (!keyString.startsWith("default."))
				continue;

			// For example, default.store.dir gives the base name store.dir, so tenant acme later
			// receives acme.store.dir.
			String baseName = keyString.substring("default.".length());
			params.put(baseName, prop.getProperty(keyString));
		}

		// Update the parameters of all tenants
		for (String tenant : tenants) {
			// This overload can be called directly, so default is skipped here as well as in the
			// file reader.
			if ("default".equals(tenant))
				continue;

			for (String param : params.keySet()) {
				String tenantParam = tenant + "." + param;
				// Existing tenant values are kept; only missing keys receive the default value.
				if (!prop.containsKey(tenantParam))
					prop.setProperty(tenantParam, params.get(param));
			}

			// The file is rewritten after each tenant, so a failure partway through leaves the
			// earlier tenants saved.
			write(prop, contextFile);
		}
	}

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
