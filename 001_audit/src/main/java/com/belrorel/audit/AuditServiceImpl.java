/*
 * Serves the frontend's subscription requests: subscribing a folder or documents for the session
 * user, a given user or every member of a group, deleting subscriptions, and updating their folder
 * option, color and events. subscribeFolder and subscribeDocuments pick the target users and call
 * createSubscription once per user and object. createSubscription skips existing subscriptions,
 * fills a new one from the folder or document, stores it and records a SUBSCRIBED history. Every
 * public method validates the session first and turns a PersistenceException into a
 * ServerException through throwServerException.
 */
package com.belrorel.audit;

import com.belrorel.core.PersistenceException;
import com.belrorel.core.document.Document;
import com.belrorel.core.document.DocumentEvent;
import com.belrorel.core.document.DocumentHistory;
import com.belrorel.core.document.dao.DocumentDAO;
import com.belrorel.core.folder.Folder;
import com.belrorel.core.folder.FolderDAO;
import com.belrorel.core.folder.FolderEvent;
import com.belrorel.core.folder.FolderHistory;
import com.belrorel.core.security.Group;
import com.belrorel.core.security.Session;
import com.belrorel.core.security.User;
import com.belrorel.core.security.dao.GroupDAO;
import com.belrorel.core.security.dao.UserDAO;
import com.belrorel.gui.common.client.ServerException;
import com.belrorel.gui.frontend.client.services.AuditService;
import com.belrorel.util.Context;
import com.belrorel.util.io.FileUtil;
import com.belrorel.web.service.AbstractRemoteService;

import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditServiceImpl extends AbstractRemoteService implements AuditService {

	private static final long serialVersionUID = 1L;

	protected static Logger log = LoggerFactory.getLogger(AuditServiceImpl.class);

	/**
	 * Does nothing when findByAK already finds a subscription of this user, object and type, so
	 * repeated requests create no duplicates.
	 */
	private void createSubscription(Session session, String type, long objectId, boolean currentOnly, String[] events,
			User user) throws ServerException {
		Context context = Context.get();
		SubscriptionDAO dao = context.getBean(SubscriptionDAO.class);
		FolderDAO fdao = context.getBean(FolderDAO.class);
		DocumentDAO ddao = context.getBean(DocumentDAO.class);

		try {
			Subscription subscription = dao.findByAK(user.getId(), objectId, type);
			if (subscription != null)
				return;

			subscription = new Subscription();
			subscription.setTenantId(user.getTenantId());
			subscription.setObjectId(objectId);
			subscription.setUserId(user.getId());
			subscription.setUsername(user.getFullName());
			subscription.setType(type);
			subscription.setCreation(new Date());
			if (events != null && events.length > 0) {
				// Events are stored as trimmed names each followed by a comma after a leading
				// comma, e.g. {"a ", " b"} becomes ",a,b,"; with no events the field is left
				// unset.
				StringBuilder ev = new StringBuilder(",");
				for (String e : events) {
					ev.append(e.trim());
					ev.append(",");
				}
				subscription.setEvents(ev.toString());
			}

			if (type.equals(Subscription.TYPE_FOLDER)) {
				Folder folder = fdao.findById(objectId);
				// A folder with a foldRef is replaced by the referenced folder, and both the
				// subscription and its history use that target.
				if (folder.getFoldRef() != null) {
					folder = fdao.findById(folder.getFoldRef());
					subscription.setObjectId(folder.getId());
				}
				subscription.setName(folder.getName());
				// currentOnly limits the subscription to this folder; otherwise it also covers
				// subfolders, which Audit honours by searching ancestor folders.
				subscription.setFolderOption(
						currentOnly ? Subscription.OPTION_FOLDER_FOLDERONLY : Subscription.OPTION_FOLDER_WITHSUBFOLDERS);
				subscription.setColor(folder.getColor());
				dao.store(subscription);

				// The SUBSCRIBED history carries the requesting session and the subscriber's full
				// name as comment, even when another user is subscribed.
				FolderHistory transaction = new FolderHistory();
				transaction.setEvent(FolderEvent.SUBSCRIBED.toString());
				transaction.setSession(session);
				transaction.setFolderId(folder.getId());
				transaction.setComment(user.getFullName());
				fdao.saveFolderHistory(folder, transaction);
			} else {
				// Document subscriptions take the file name as their name and its extension as
				// file type.
				Document document = ddao.findById(objectId);
				subscription.setName(document.getFileName());
				subscription.setFileType(FileUtil.getExtension(document.getFileName()));
				subscription.setColor(document.getColor());
				dao.store(subscription);

				DocumentHistory transaction = new DocumentHistory();
				transaction.setEvent(DocumentEvent.SUBSCRIBED.toString());
				transaction.setSession(session);
				transaction.setDocId(document.getId());
				transaction.setComment(user.getFullName());
				ddao.saveDocumentHistory(document, transaction);
			}

			log.debug("Created new folder subscription {}", subscription.getId());
		} catch (PersistenceException e) {
			throwServerException(session, log, e);
		}
	}

	@Override
	public void subscribeFolder(long folderId, boolean currentOnly, String[] events, Long userId, Long groupId)
			throws ServerException {
		Context context = Context.get();
		Session session = validateSession(getThreadLocalRequest());
		UserDAO udao = context.getBean(UserDAO.class);
		try {
			// No user and no group means the session's user; a user id wins over a group id;
			// otherwise every member of the group is subscribed.
			if (userId == null && groupId == null) {
				createSubscription(session, Subscription.TYPE_FOLDER, folderId, currentOnly, events,
						udao.findById(session.getUserId()));
			} else if (userId != null) {
				createSubscription(session, Subscription.TYPE_FOLDER, folderId, currentOnly, events,
						udao.findById(userId));
			} else {
				GroupDAO gdao = context.getBean(GroupDAO.class);
				Group group = gdao.findById(groupId);
				// The group is initialized before its user set is read.
				gdao.initialize(group);
				Set<User> users = group.getUsers();
				for (User user : users) {
					createSubscription(session, Subscription.TYPE_FOLDER, folderId, currentOnly, events, user);
				}
			}
		} catch (PersistenceException e) {
			throwServerException(session, log, e);
		}
	}

	@Override
	public void subscribeDocuments(Long[] docIds, String[] events, Long userId, Long groupId) throws ServerException {
		Context context = Context.get();
		Session session = validateSession(getThreadLocalRequest());
		UserDAO udao = context.getBean(UserDAO.class);
		try {
			// The same user selection runs for each document id, reloading the group each time; a
			// persistence failure stops at that document and leaves earlier subscriptions stored.
			for (long docId : docIds) {
				if (userId == null && groupId == null) {
					createSubscription(session, Subscription.TYPE_DOCUMENT, docId, true, events,
							udao.findById(session.getUserId()));
				} else if (userId != null) {
					createSubscription(session, Subscription.TYPE_DOCUMENT, docId, true, events,
							udao.findById(userId));
				} else {
					GroupDAO gdao = context.getBean(GroupDAO.class);
					Group group = gdao.findById(groupId);
					gdao.initialize(group);
					Set<User> users = group.getUsers();
					for (User user : users) {
						createSubscription(session, Subscription.TYPE_DOCUMENT, docId, true, events, user);
					}
				}
			}
		} catch (PersistenceException e) {
			throwServerException(session, log, e);
		}
	}

	@Override
	public void deleteSubscriptions(long[] ids) throws ServerException {
		Session session = validateSession(getThreadLocalRequest());
		Context context = Context.get();
		SubscriptionDAO dao = context.getBean(SubscriptionDAO.class);

		try {
			// Deletion stops at the first failure; subscriptions already deleted stay deleted.
			for (long id : ids) {
				dao.delete(id);
			}
		} catch (PersistenceException e) {
			throwServerException(session, log, e);
		}
	}

	@Override
	public void update(Long[] ids, boolean currentOnly, String[] events) throws ServerException {
		Session session = validateSession(getThreadLocalRequest());
		SubscriptionDAO dao = Context.get().getBean(SubscriptionDAO.class);

		try {
			for (long id : ids) {
				Subscription sub = dao.findById(id);
				// Unknown ids are skipped without error.
				if (sub == null)
					continue;
				// The folder option changes only on folder subscriptions; currentOnly has no
				// effect on document ones.
				if (Subscription.TYPE_FOLDER.equals(sub.getType()))
					sub.setFolderOption(
							currentOnly ? Subscription.OPTION_FOLDER_FOLDERONLY : Subscription.OPTION_FOLDER_WITHSUBFOLDERS);

				// The color is refreshed from the current folder or document at each update.
				setColor(sub);

				// Unlike creation, a null or empty events array clears the stored events here.
				setEventsIntoSubscription(events, sub);
				dao.store(sub);
			}
		} catch (PersistenceException e) {
			throwServerException(session, log, e);
		}
	}

	private void setColor(Subscription sub) throws PersistenceException {
		// Any type other than the folder type is looked up as a document; if the object is not
		// found, the old color stays.
		if (Subscription.TYPE_FOLDER.equals(sub.getType())) {
			FolderDAO fdao = Context.get().getBean(FolderDAO.class);
			Folder folder = fdao.findById(sub.getObjectId());
			if (folder != null)
				sub.setColor(folder.getColor());
		} else {
			DocumentDAO ddao = Context.get().getBean(DocumentDAO.class);
			Document doc = ddao.findById(sub.getObjectId());
			if (doc != null)
				sub.setColor(doc.getColor());
		}
	}

	/**
	 * Builds the same ",a,b," form that createSubscription uses, or clears the events when none
	 * are given.
	 */
	private void setEventsIntoSubscription(String[] events, Subscription sub) {
		if (events != null && events.length > 0) {
			StringBuilder ev = new StringBuilder(",");
			for (String e : events) {
				ev.append(e.trim());
				ev.append(",");
			}
			sub.setEvents(ev.toString());
		} else
			sub.setEvents(null);
	}
}
