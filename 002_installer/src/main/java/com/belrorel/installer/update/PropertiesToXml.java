/*
 * Prints the entries of a fixed properties file as XML entry elements, one per line, sorted by key
 * so the output order is stable.
 */
package com.belrorel.installer.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class PropertiesToXml {
	public static void main(String[] args) throws FileNotFoundException, IOException{
		Properties prop=new Properties();
		prop.load(new FileInputStream(new File("//fileserver.example/staff/BelroRel/rilasci/7.7.4/context.properties")));
		List<String> keys = new ArrayList<String>();
		for (Object obj : prop.keySet()) {
			keys.add(obj.toString());
		}
		Collections.sort(keys);
		for (String key : keys) {
			// The ampersand is escaped first so that the entities added for quotes and angle
			// brackets are not escaped a second time.
			String value = prop.getProperty(key).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
			System.out.println("<entry key=\""+key+"\" value=\""+value+"\" />");
		}
	}
}
