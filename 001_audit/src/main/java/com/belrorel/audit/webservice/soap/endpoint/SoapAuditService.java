/*
 * Server-side implementation of the audit operations. Every method first resolves the caller
 * through validateSession(sid), then takes DAOs from the application Context. It works on
 * subscriptions, system messages and document or folder histories, and converts the results into
 * WS transfer objects. Subscribing stores one Subscription per new id and records a SUBSCRIBED
 * event in the folder or document history. The history listings match records by the root folder's
 * extended path and, for non-admin users, drop entries whose folder is not among those the user
 * can access. Reading and writing a document history first checks read permission on the
 * document's folder.
 */
package com.belrorel.audit.webservice.soap.endpoint;

import com.belrorel.audit.AuditServiceImpl;
import com.belrorel.audit.Subscription;
import com.belrorel.audit.SubscriptionDAO;
import com.belrorel.audit.webservice.model.WSHistory;
import com.belrorel.audit.webservice.model.WSMessage;
import com.belrorel.audit.webservice.model.WSSubscription;
import com.belrorel.audit.webservice.soap.AuditService;
import com.belrorel.core.History;
import com.belrorel.core.PersistenceException;
import com.belrorel.core.communication.Recipient;
import com.belrorel.core.communication.SystemMessage;
import com.belrorel.core.communication.SystemMessageDAO;
import com.belrorel.core.document.Document;
import com.belrorel.core.document.DocumentEvent;
import com.belrorel.core.document.DocumentHistory;
import com.belrorel.core.document.dao.DocumentDAO;
import com.belrorel.core.document.dao.DocumentHistoryDAO;
import com.belrorel.core.folder.Folder;
import com.belrorel.core.folder.FolderDAO;
import com.belrorel.core.folder.FolderEvent;
import com.belrorel.core.folder.FolderHistory;
import com.belrorel.core.folder.FolderHistoryDAO;
import com.belrorel.core.security.SessionManager;
import com.belrorel.core.security.User;
import com.belrorel.core.security.authentication.AuthenticationException;
import com.belrorel.core.security.authorization.PermissionException;
import com.belrorel.util.Context;
import com.belrorel.webservice.AbstractService;
import com.belrorel.webservice.WebserviceException;
import com.belrorel.webservice.model.WSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapAuditService extends AbstractService implements AuditService {

	protected static Logger log = LoggerFactory.getLogger(AuditServiceImpl.class);

	@Override
	public void subscribe(String sid, Long[] ids, String type, String events)
			throws AuthenticationException, WebserviceException, PersistenceException {
		User user = validateSession(sid);
		SubscriptionDAO dao = Context.get().getBean(SubscriptionDAO.class);

		// Ids that already have a subscription for this user and type are skipped. Repeating a
		// call therefore neither duplicates a subscription nor changes its events.
		for (Long id : ids) {
			Subscription sub = dao.findByAK(user.getId(), id, type);
			if (sub == null) {
				sub = new Subscription();
				sub.setUserId(user.getId());
				sub.setUsername(user.getFullName());
				sub.setObjectId(id);
				sub.setType(type);

				Folder folder = null;
				Document document = null;
				// Any type other than the folder constant is handled as a document subscription.
				// Folder subscriptions always include subfolders.
				if (Subscription.TYPE_FOLDER.equals(type)) {
					sub.setFolderOption(Subscription.OPTION_FOLDER_WITHSUBFOLDERS);

					FolderDAO fdao = Context.get().getBean(FolderDAO.class);
					folder = fdao.findFolder(id);
					// A missing folder or document throws and ends the loop, so ids after it are
					// not processed.
					if (folder == null)
						throw new WebserviceException("unexisting folder " + id);

					sub.setObjectId(folder.getId());
					sub.setName(folder.getName());
					sub.setColor(folder.getColor());
				} else {
					DocumentDAO docDao = Context.get().getBean(DocumentDAO.class);
					document = docDao.findById(id);
					if (document == null)
						throw new WebserviceException("unexisting document " + id);
					sub.setName(document.getFileName());
					sub.setFileType(document.getType());
					sub.setColor(document.getColor());
				}

				// Makes the list start and end with a comma and removes spaces. For example, " 12,
				// 34" becomes ", 12, 34", then ", 12, 34,", then ",12,34,". The comma checks run
				// before the spaces are stripped. Null events leaves the subscription's events
				// unset.
				if (events != null) {
					String buf = events;
					if (!buf.startsWith(","))
						buf = "," + buf;
					if (!buf.endsWith(","))
						buf = buf + ",";
					buf = buf.replace(" ", "");
					sub.setEvents(buf);
				}

				// The history entry is written only after the subscription is stored, and only for
				// newly created subscriptions.
				dao.store(sub);

				saveHistory(sid, user, folder, document);
			}
		}
	}

	/**
	 * When called from subscribe, exactly one of folder and document is non-null, because each
	 * branch there throws on a missing object. A non-null folder selects the folder history;
	 * otherwise document must be set. In both cases the comment holds the subscriber's full name.
	 */
	private void saveHistory(String sid, User user, Folder folder, Document document) throws PersistenceException {
		if (folder != null) {
			FolderHistory transaction = new FolderHistory();
			transaction.setEvent(FolderEvent.SUBSCRIBED.toString());
			transaction.setSessionId(sid);
			transaction.setUser(user);
			transaction.setFolderId(folder.getId());
			transaction.setComment(user.getFullName());
			FolderDAO fdao = Context.get().getBean(FolderDAO.class);
			fdao.saveFolderHistory(folder, transaction);
		} else {
			DocumentHistory transaction = new DocumentHistory();
			transaction.setEvent(DocumentEvent.SUBSCRIBED.toString());
			transaction.setSessionId(sid);
			transaction.setUser(user);
			transaction.setDocId(document.getId());
			transaction.setComment(user.getFullName());
			DocumentDAO docDao = Context.get().getBean(DocumentDAO.class);
			docDao.saveDocumentHistory(document, transaction);
		}
	}

	@Override
	public void unsubscribe(String sid, Long[] ids, String type)
			throws AuthenticationException, WebserviceException, PersistenceException {
		User user = validateSession(sid);
		SubscriptionDAO dao = Context.get().getBean(SubscriptionDAO.class);

		// Ids without a matching subscription are ignored, so unsubscribing twice does not fail.
		for (Long id : ids) {
			Subscription sub = dao.findByAK(user.getId(), id, type);
			if (sub != null)
				dao.delete(sub.getId());
		}
	}

	@Override
	public WSSubscription[] getSubscriptions(String sid)
			throws AuthenticationException, WebserviceException, PersistenceException {
		User user = validateSession(sid);
		List<WSSubscription> subs = new ArrayList<WSSubscription>();

		SubscriptionDAO dao = Context.get().getBean(SubscriptionDAO.class);
		List<Subscription> list = dao.findByUserId(user.getId());
		for (Subscription s : list) {
			subs.add(WSSubscription.fromSubscription(s));
		}

		return subs.toArray(new WSSubscription[0]);
	}

	@Override
	public WSMessage[] getMessages(String sid) throws AuthenticationException, WebserviceException, PersistenceException {
		User user = validateSession(sid);
		List<WSMessage> msgs = new ArrayList<WSMessage>();

		SystemMessageDAO dao = Context.get().getBean(SystemMessageDAO.class);
		List<SystemMessage> list = dao.findByRecipient(user.getUsername(), 0, null);
		for (SystemMessage s : list) {
			// Each message is initialized before it is converted and before its readers are
			// checked.
			dao.initialize(s);
			WSMessage m = WSMessage.fromMessage(s);
			m.setRead(s.wasReadBy(user.getUsername()) ? 1 : 0);
			msgs.add(m);
		}

		return msgs.toArray(new WSMessage[0]);
	}

	@Override
	public void markAsRead(String sid, long[] ids)
			throws AuthenticationException, WebserviceException, PersistenceException {
		User user = validateSession(sid);

		SystemMessageDAO dao = Context.get().getBean(SystemMessageDAO.class);

		// Only the current user's recipient entry is set to read. Messages not addressed to that
		// user are skipped, and each changed message is stored on its own.
		for (long id : ids) {
			SystemMessage message = dao.findById(id);
			dao.initialize(message);
			if (message != null) {
				Recipient rec = message.getRecipient(user.getUsername());
				if (rec != null) {
					rec.setRead(1);
					dao.store(message);
				}
			}
		}
	}

	@Override
	public WSHistory[] getLatestHistory(String sid, long folderId, String oldestDate, String[] events, Integer max)
			throws AuthenticationException, WebserviceException, PersistenceException {
		User user = validateSession(sid);

		// Membership in the admin group bypasses folder access filtering. For other users,
		// accessibleIds holds the folder ids under the root that they may access; for admins it
		// stays an empty list that is never consulted.
		boolean admin = user.isMemberOf("admin");
		List<WSHistory> histories = new ArrayList<WSHistory>();

		FolderDAO folderDao = Context.get().getBean(FolderDAO.class);
		Folder rootFolder = folderDao.findFolder(folderId);
		if (rootFolder == null)
			throw new WebserviceException("unexisting folder " + folderId);
		Collection<Long> accessibleIds = new ArrayList<Long>();
		if (!admin)
			accessibleIds = folderDao.findFolderIdByUserId(user.getId(), rootFolder.getId(), true);
		// The trailing slash is cut before '%' is appended to form a prefix pattern; for example,
		// "/4/9/" becomes "/4/9%".
		String pathExtended = folderDao.computePathExtended(rootFolder.getId());
		if (pathExtended.endsWith("/"))
			pathExtended = pathExtended.substring(0, pathExtended.length() - 1);

		// Retrieve DocumentHistories
		DocumentHistoryDAO dao = Context.get().getBean(DocumentHistoryDAO.class);
		// An empty oldestDate and a null events array both become null filters. max is passed to
		// this query and to the folder query separately, not to the merged result.
		List<DocumentHistory> docHistories = dao.findByPath(pathExtended + "%",
				StringUtils.isNotEmpty(oldestDate) ? convertStringToDate(oldestDate) : null,
				events != null ? Arrays.asList(events) : null, max);

		// Groups the entries by document and sorts each group newest first, keeping one entry per
		// document. For example, document 7 with events at 10:00 and 12:00 contributes only the
		// 12:00 entry. The access check looks only at the folder of that latest entry.
		Map<Long, List<DocumentHistory>> mapDocs = docHistories.stream()
				.collect(Collectors.groupingBy(History::getDocId));
		for (List<DocumentHistory> hists : mapDocs.values()) {
			hists.sort((hist1, hist2) -> hist2.getDate().compareTo(hist1.getDate()));
			DocumentHistory history = hists.get(0);
			if (!admin && !accessibleIds.contains(history.getFolderId()))
				continue;
			else
				histories.add(WSHistory.fromHistory(history));
		}

		// Retrieve FolderHistories
		FolderHistoryDAO fdao = Context.get().getBean(FolderHistoryDAO.class);
		List<FolderHistory> fHistories = fdao.findByPath(pathExtended + "%",
				StringUtils.isNotEmpty(oldestDate) ? convertStringToDate(oldestDate) : null,
				events != null ? Arrays.asList(events) : null, max);
		// Folder histories are grouped by folder id in the same way, so each folder contributes at
		// most its newest event.
		Map<Long, List<FolderHistory>> mapFolders = fHistories.stream()
				.collect(Collectors.groupingBy(History::getFolderId));
		for (List<FolderHistory> hists : mapFolders.values()) {
			hists.sort((hist1, hist2) -> hist2.getDate().compareTo(hist1.getDate()));
			FolderHistory history = hists.get(0);
			if (!admin && !accessibleIds.contains(history.getFolderId()))
				continue;
			else
				histories.add(WSHistory.fromHistory(history));
		}

		// Passing null sorts by WSHistory's natural ordering, which requires WSHistory to be
		// Comparable. Document and folder entries end up mixed in that order.
		histories.sort(null);

		return histories.toArray(new WSHistory[0]);
	}

	@Override
	public WSHistory[] getHistory(String sid, long folderId, String oldestDate, String[] events, Integer max)
			throws AuthenticationException, WebserviceException, PersistenceException {
		User user = validateSession(sid);

		boolean admin = user.isMemberOf("admin");
		List<WSHistory> histories = new ArrayList<WSHistory>();

		FolderDAO folderDao = Context.get().getBean(FolderDAO.class);
		Folder rootFolder = folderDao.findFolder(folderId);
		if (rootFolder == null)
			throw new WebserviceException("unexisting folder " + folderId);
		Collection<Long> accessibleIds = new ArrayList<Long>();
		if (!admin)
			accessibleIds = folderDao.findFolderIdByUserId(user.getId(), rootFolder.getId(), true);
		String pathExtended = folderDao.computePathExtended(rootFolder.getId());
		if (pathExtended.endsWith("/"))
			pathExtended = pathExtended.substring(0, pathExtended.length() - 1);

		// Retrieve DocumentHistories
		DocumentHistoryDAO dao = Context.get().getBean(DocumentHistoryDAO.class);
		List<DocumentHistory> docHistories = dao.findByPath(pathExtended + "%",
				StringUtils.isNotEmpty(oldestDate) ? convertStringToDate(oldestDate) : null,
						events != null ? Arrays.asList(events) : null, max);

		// Unlike getLatestHistory, every matching entry is kept: document entries first, then
		// folder entries, in the order the DAOs return them, with no final sort.
		for (DocumentHistory history : docHistories) {
			if (!admin && !accessibleIds.contains(history.getFolderId()))
				continue;

			histories.add(WSHistory.fromHistory(history));
		}

		// Retrieve FolderHistories
		FolderHistoryDAO fdao = Context.get().getBean(FolderHistoryDAO.class);
		List<FolderHistory> fHistories = fdao.findByPath(pathExtended + "%",
				StringUtils.isNotEmpty(oldestDate) ? convertStringToDate(oldestDate) : null,
						events != null ? Arrays.asList(events) : null, max);
		for (FolderHistory history : fHistories) {
			if (!admin && !accessibleIds.contains(history.getFolderId()))
				continue;

			histories.add(WSHistory.fromHistory(history));
		}

		return histories.toArray(new WSHistory[0]);
	}

	@Override
	public WSHistory[] getDocumentHistory(String sid, long docId)
			throws AuthenticationException, WebserviceException, PersistenceException, PermissionException {
		User user = validateSession(sid);
		DocumentDAO docDao = Context.get().getBean(DocumentDAO.class);
		Document doc = docDao.findById(docId);
		if (doc == null)
			throw new WebserviceException("unexisting document " + docId);
		// Existence is checked first, then read permission on the document's folder, then
		// publication. A missing document therefore reports "unexisting document" rather than a
		// permission error.
		checkReadEnable(user, doc.getFolder().getId());
		checkPublished(user, doc);
		DocumentHistoryDAO hDao = Context.get().getBean(DocumentHistoryDAO.class);
		// Entries are converted in the order findByDocId returns them.
		List<DocumentHistory> histories = hDao.findByDocId(docId);
		WSHistory[] wsHistories = new WSHistory[histories.size()];
		for (int i = 0; i < histories.size(); i++)
			wsHistories[i] = WSHistory.fromHistory(histories.get(i));
		return wsHistories;
	}

	@Override
	public WSHistory saveDocumentHistory(String sid, WSHistory history)
			throws AuthenticationException, WebserviceException, PersistenceException, PermissionException {
		User user = validateSession(sid);
		DocumentDAO docDao = Context.get().getBean(DocumentDAO.class);
		Document doc = docDao.findById(history.getDocId());
		if (doc == null)
			throw new WebserviceException("unexisting document " + history.getDocId());
		// Writing a history entry requires only read permission on the document's folder.
		checkReadEnable(user, doc.getFolder().getId());
		docDao.initialize(doc);

		DocumentHistoryDAO histDao = Context.get().getBean(DocumentHistoryDAO.class);
		// When the incoming id matches an existing record, that record is updated in place;
		// otherwise a new DocumentHistory is filled.
		DocumentHistory transaction = histDao.findById(history.getId());
		if (transaction == null)
			transaction = new DocumentHistory();

		transaction.setColor(history.getColor());
		transaction.setComment(history.getComment());
		transaction.setReason(history.getReason());
		// A null date keeps the existing record's date, or the default of a new DocumentHistory.
		if (history.getDate() != null)
			transaction.setDate(WSUtil.convertStringToDate(history.getDate()));
		transaction.setEvent(history.getEvent());
		transaction.setFilename(history.getFilename());
		transaction.setFilenameOld(history.getFilenameOld());
		transaction.setFileSize(history.getFileSize());
		transaction.setPath(history.getPath());
		transaction.setPathOld(history.getPathOld());
		transaction.setVersion(history.getVersion());
		transaction.setFileVersion(history.getFileVersion());
		// Tenant and session come from the document and from the caller's session, and any values
		// sent in the request are overwritten.
		transaction.setTenantId(doc.getTenantId());
		transaction.setSession(SessionManager.get().get(sid));

		docDao.saveDocumentHistory(doc, transaction);
		// Returns the saved transaction converted back into a WSHistory.
		return WSHistory.fromHistory(transaction);
	}
}
