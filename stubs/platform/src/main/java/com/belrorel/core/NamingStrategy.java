// Stand-in of the host platform: see the README.
package com.belrorel.core;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

/**
 * Names tables ld_&lt;entity&gt; and columns ld_&lt;property&gt;, lower case; names given as ld_... stay.
 */
public class NamingStrategy extends PhysicalNamingStrategyStandardImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public Identifier toPhysicalTableName(Identifier name, JdbcEnvironment context) {
		return prefix(name);
	}

	@Override
	public Identifier toPhysicalColumnName(Identifier name, JdbcEnvironment context) {
		return prefix(name);
	}

	private static Identifier prefix(Identifier name) {
		String text = name.getText().toLowerCase();
		return Identifier.toIdentifier(text.startsWith("ld_") ? text : "ld_" + text);
	}
}
