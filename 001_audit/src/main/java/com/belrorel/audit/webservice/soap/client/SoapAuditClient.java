/*
 * Client-side implementation of the audit contract that forwards each operation's arguments
 * unchanged to the client proxy inherited from SoapClient. It returns or rethrows whatever the
 * remote call produces. The constructors only choose the endpoint, gzip threshold, logging flag
 * and timeout that are handed to the superclass together with the AuditService interface.
 */
package com.belrorel.audit.webservice.soap.client;

import com.belrorel.audit.webservice.model.WSHistory;
import com.belrorel.audit.webservice.model.WSMessage;
import com.belrorel.audit.webservice.model.WSSubscription;
import com.belrorel.audit.webservice.soap.AuditService;
import com.belrorel.core.PersistenceException;
import com.belrorel.core.security.authentication.AuthenticationException;
import com.belrorel.core.security.authorization.PermissionException;
import com.belrorel.webservice.WebserviceException;
import com.belrorel.webservice.soap.client.SoapClient;

/**
 * This class is used to establish a remote client invocation of the Audit web
 * service.
 * 
 */
public class SoapAuditClient extends SoapClient<AuditService> implements AuditService {

	/**
	 * Passes -1 as gzip threshold and turns logging on, so only the timeout is chosen by the
	 * caller.
	 */
	public SoapAuditClient(String endpoint, int timeout) {
		super(endpoint, AuditService.class,-1,true,timeout);
	}

	/**
	 * Gives the caller full control over compression threshold, logging and timeout.
	 */
	public SoapAuditClient(String endpoint, int gzipThreshold, boolean log, int timeout) {
		super(endpoint, AuditService.class,gzipThreshold,log,timeout);
	}
	
	/**
	 * Uses the same defaults as the timeout constructor, and also passes -1 as the timeout.
	 */
	public SoapAuditClient(String endpoint) {
		super(endpoint, AuditService.class,-1,true,-1);
	}

	/**
	 * No argument checks are made locally; sid, ids, type and events are sent as they are.
	 */
	@Override
	public void subscribe(String sid, Long[] ids, String type, String events)
			throws AuthenticationException, WebserviceException, PersistenceException {
		client.subscribe(sid, ids, type, events);
	}

	@Override
	public void unsubscribe(String sid, Long[] ids, String type)
			throws AuthenticationException, WebserviceException, PersistenceException {
		client.unsubscribe(sid, ids, type);
	}

	@Override
	public WSSubscription[] getSubscriptions(String sid)
			throws AuthenticationException, WebserviceException, PersistenceException {
		return client.getSubscriptions(sid);
	}

	@Override
	public WSMessage[] getMessages(String sid) throws AuthenticationException, WebserviceException, PersistenceException {
		return client.getMessages(sid);
	}

	@Override
	public void markAsRead(String sid, long[] ids)
			throws AuthenticationException, WebserviceException, PersistenceException {
		client.markAsRead(sid, ids);
	}

	@Override
	public WSHistory[] getDocumentHistory(String sid, long docId)
			throws AuthenticationException, PermissionException, WebserviceException, PersistenceException {
		return client.getDocumentHistory(sid, docId);
	}

	/**
	 * oldestDate must already be in the format the server expects, since it travels as a plain
	 * string.
	 */
	@Override
	public WSHistory[] getHistory(String sid, long folderId, String oldestDate, String[] events, Integer max)
			throws AuthenticationException, WebserviceException, PersistenceException {
		return client.getHistory(sid, folderId, oldestDate, events, max);
	}

	@Override
	public WSHistory[] getLatestHistory(String sid, long folderId, String oldestDate, String[] events, Integer max)
			throws AuthenticationException, WebserviceException, PersistenceException {
		return client.getLatestHistory(sid, folderId, oldestDate, events, max);
	}

	/**
	 * Returns the history produced by the server, not the object that was passed in.
	 */
	@Override
	public WSHistory saveDocumentHistory(String sid, WSHistory history)
			throws AuthenticationException, WebserviceException, PersistenceException, PermissionException {
		return client.saveDocumentHistory(sid, history);
	}
}
