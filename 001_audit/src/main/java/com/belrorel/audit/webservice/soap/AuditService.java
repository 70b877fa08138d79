/*
 * Declares the SOAP contract of the audit web service. It lets the calling user subscribe to
 * folder or document events, list and mark the messages routed to that user, and read or write
 * event histories. Every operation takes a session id, sid, that identifies the caller. Each may
 * throw AuthenticationException, WebserviceException or PersistenceException, and the two
 * document-history operations may also throw PermissionException. The same interface is
 * implemented by the server endpoint and by the client proxy, so both sides share one set of
 * signatures.
 */
package com.belrorel.audit.webservice.soap;

import com.belrorel.audit.webservice.model.WSHistory;
import com.belrorel.audit.webservice.model.WSMessage;
import com.belrorel.audit.webservice.model.WSSubscription;
import com.belrorel.core.PersistenceException;
import com.belrorel.core.security.authentication.AuthenticationException;
import com.belrorel.core.security.authorization.PermissionException;
import com.belrorel.webservice.WebserviceException;
import com.belrorel.webservice.doc.WSDoc;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WSDoc(description = "auditing operations [Commercial editions only]")
@WebService(name = "Audit", serviceName = "Audit", targetNamespace = "http://ws.belrorel.com")
public interface AuditService {

	/**
	 * The ids are read according to type, so one call subscribes to either folders or documents,
	 * never a mix. Unlike the history filters below, events is one comma separated string rather
	 * than an array.
	 */
	@WebMethod
	@WSDoc(description = "subscribes the current user to notifications emitted by documents or folders")
	public void subscribe(@WebParam(name = "sid") String sid, @WebParam(name = "ids") @WSDoc(description = "identifiers of folders or documents") Long[] ids,
			@WebParam(name = "type") @WSDoc(description = "the type of subscription: <b>folder</b> or <b>document</b>") String type,
			@WebParam(name = "events") @WSDoc(description = "comma separated list of event codes you want to subscribe to") String events)
			throws AuthenticationException, WebserviceException, PersistenceException;

	/**
	 * Takes no events argument: a call removes the whole subscription for each id and type, not
	 * single event codes.
	 */
	@WebMethod
	@WSDoc(description = "unsubscribes the current user to notifications emitted by documents or folders")
	public void unsubscribe(@WebParam(name = "sid") String sid, @WebParam(name = "ids") @WSDoc(description = "identifiers of folders or documents") Long[] ids,
			@WebParam(name = "type") @WSDoc(description = "the type of subscription: <b>folder</b> or <b>document</b>") String type)
			throws AuthenticationException, WebserviceException, PersistenceException;

	@WebResult(name = "subscription")
	@WebMethod
	@WSDoc(description = "lists all the subscriptions of the current user")
	public WSSubscription[] getSubscriptions(@WebParam(name = "sid") String sid) throws AuthenticationException, WebserviceException, PersistenceException;

	/**
	 * Each returned message carries whether the current user has already read it, as 1 or 0.
	 */
	@WebResult(name = "message")
	@WebMethod
	@WSDoc(description = "lists messages routed to the current user")
	public WSMessage[] getMessages(@WebParam(name = "sid") String sid) throws AuthenticationException, WebserviceException, PersistenceException;

	/**
	 * Messages that are not addressed to the caller are left untouched.
	 */
	@WebMethod
	@WSDoc(description = "marks a set of messages as read by the current user")
	public void markAsRead(@WebParam(name = "sid") String sid,
			@WebParam(name = "ids") @WSDoc(description = "identifiers of the messages that have to be marked as read") long[] ids)
			throws AuthenticationException, WebserviceException, PersistenceException;

	/**
	 * When oldestDate is empty or events is absent, that filter is not applied. The tree is the
	 * folder with folderId plus everything below it, and both document and folder histories are
	 * returned.
	 */
	@WebResult(name = "history")
	@WebMethod
	@WSDoc(description = "lists all the histories in the given tree")
	public WSHistory[] getHistory(@WebParam(name = "sid") String sid,
			@WebParam(name = "folderId") @WSDoc(description = "the tree to inspect") long folderId,
			@WebParam(name = "oldestDate") @WSDoc(description = "oldest date to use as filter (use the format 'yyyy-MM-dd HH:mm:ss.SSS')", required = false) String oldestDate,
			@WebParam(name = "events") @WSDoc(description = "array of event codes to use as filter", required = false) String[] events,
			@WebParam(name = "max") @WSDoc(description = "the maximum number of records", required = false) Integer max)
			throws AuthenticationException, WebserviceException, PersistenceException;

	/**
	 * Takes the same parameters as getHistory, but keeps only the most recent entry for each
	 * document and for each folder.
	 */
	@WebResult(name = "history")
	@WebMethod
	@WSDoc(description = "lists all the latest histories in the given tree")
	public WSHistory[] getLatestHistory(@WebParam(name = "sid") String sid,
			@WebParam(name = "folderId") @WSDoc(description = "the tree to inspect") long folderId,
			@WebParam(name = "oldestDate") @WSDoc(description = "oldest date to use as filter (use the format 'yyyy-MM-dd HH:mm:ss.SSS')", required = false) String oldestDate,
			@WebParam(name = "events") @WSDoc(description = "array of event codes to use as filter", required = false) String[] events,
			@WebParam(name = "max") @WSDoc(description = "the maximum number of records", required = false) Integer max)
			throws AuthenticationException, WebserviceException, PersistenceException;

	/**
	 * Can also fail with PermissionException, since the caller must be allowed to read the
	 * document and it must pass the publication check.
	 */
	@WebResult(name = "history")
	@WebMethod
	@WSDoc(description = "gets the history of a given document")
	public WSHistory[] getDocumentHistory(@WebParam(name = "sid") String sid, @WebParam(name = "docId") long docId)
			throws AuthenticationException, WebserviceException, PersistenceException, PermissionException;

	/**
	 * If the given history carries the id of an existing record, that record is overwritten;
	 * otherwise a new record is created for the document named by its docId.
	 */
	@WebResult(name = "history")
	@WebMethod
	@WSDoc(description = "saves a history gridRecord for a given document")
	public WSHistory saveDocumentHistory(@WebParam(name = "sid") String sid, @WebParam(name = "history") WSHistory history)
			throws AuthenticationException, WebserviceException, PersistenceException, PermissionException;
}
