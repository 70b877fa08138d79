package com.belrorel.audit.webservice.soap.client;

import com.belrorel.audit.webservice.model.WSSubscription;

/**
 * An example of the client: subscribes the session's user to the folder 3 and prints the user's
 * subscriptions. Its arguments are the endpoint, as http://localhost:8080/services/Audit, and a sid.
 */
public class SoapAuditClientExample {

	/**
	 * args[0] is the endpoint and args[1] the sid; with fewer arguments this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		SoapAuditClient client = new SoapAuditClient(args[0], -1, false, 30);
		// Null events subscribe to every event.
		client.subscribe(args[1], new Long[] { 3L }, "folder", null);
		for (WSSubscription subscription : client.getSubscriptions(args[1]))
			System.out.println(subscription.getId() + ": " + subscription.getType() + " " + subscription.getObjectId()
					+ " " + subscription.getName() + ", events " + subscription.getEvents());
	}
}
