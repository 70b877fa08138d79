/*
 * Cleans the audit module by having the Cleaner base run the /sql/clean-audit.sql script,
 * optionally over a supplied JDBC connection; the before and after hooks do nothing.
 */
package com.belrorel.audit;

import com.belrorel.enterprise.cleaner.Cleaner;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class responsible for the clean of audit module
 */
public class AuditCleaner extends Cleaner {

	protected static Log log = LogFactory.getLog(AuditCleaner.class);

	public AuditCleaner() {
		setDbScript("/sql/clean-audit.sql");
	}

	public AuditCleaner(Connection con) {
		super(con);
		setDbScript("/sql/clean-audit.sql");
	}

	@Override
	protected void afterDbUpdate() {
	}

	@Override
	protected void beforeDbUpdate() {
	}
}
