/*
 * On install, after the base install, registers the Audit task for scheduling and its logger, maps
 * the audit service and subscriptions data servlets, and flags that a restart is required.
 */
package com.belrorel.audit;

import com.belrorel.util.plugin.BelroRelPlugin;
import com.belrorel.util.plugin.PluginException;

public class AuditPlugin extends BelroRelPlugin {
	
	@Override
	public void install() throws PluginException {
		super.install();

		addScheduling(Audit.NAME);

		addLogger("com.belrorel.audit.Audit", Audit.NAME);

		addServlet("AuditService", AuditServiceImpl.class.getName(), "/frontend/audit");
		addServlet("SubscriptionsData", SubscriptionsDataServlet.class.getName(), "/data/subscriptions.xml");
		
		setRestartRequired();
	}
}
