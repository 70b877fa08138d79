/*
 * Runs as a task that turns document and folder histories not yet notified into per-user HTML
 * notifications. runTask first purges old user, folder and document histories by their configured
 * TTLs and sizes the progress bar. createMessages then loads the pending histories and hands each
 * to processHistory. For each history, the subscriptions on its document, its folder and any
 * ancestor folders with the subfolder option are kept only for users who subscribed before the
 * event and can read the folder. prepareMessage then appends a templated section to each such
 * user's message in the shared notifications map. A history is marked notified only if it raised
 * no new error, and storeMessages persists all messages at the end.
 */
package com.belrorel.audit;

import com.belrorel.core.History;
import com.belrorel.core.PersistenceException;
import com.belrorel.core.communication.MessageTemplate;
import com.belrorel.core.communication.MessageTemplateDAO;
import com.belrorel.core.communication.Recipient;
import com.belrorel.core.communication.SystemMessage;
import com.belrorel.core.communication.SystemMessageDAO;
import com.belrorel.core.document.DocumentHistory;
import com.belrorel.core.document.dao.DocumentHistoryDAO;
import com.belrorel.core.folder.Folder;
import com.belrorel.core.folder.FolderDAO;
import com.belrorel.core.folder.FolderHistory;
import com.belrorel.core.folder.FolderHistoryDAO;
import com.belrorel.core.security.User;
import com.belrorel.core.security.dao.UserHistoryDAO;
import com.belrorel.core.task.Task;
import com.belrorel.i18n.I18N;
import com.belrorel.util.Context;
import com.logicalobjects.jlicense.license.LicenseManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * This task evaluates the not yet notified histories and prepares the
 * notifications for the subscribers
 */
public class Audit extends Task {

	/**
	 * Configuration key for the number of histories loaded per run; a missing, zero or negative
	 * value is not applied as a cap.
	 */
	private static final String AUDIT_BATCH = "audit.batch";

	public static final String NAME = "Audit";

	/**
	 * Incremented only when prepareMessages returns without throwing; reset at every run and shown
	 * in the report.
	 */
	private long historiesEvaluated = 0;

	/**
	 * Running error count; processHistory compares it before and after each history to decide
	 * whether to mark it notified and whether to roll back, so every failure path must increment
	 * it.
	 */
	private long errors = 0;

	private SubscriptionDAO subscriptionDao;

	private DocumentHistoryDAO documentHistoryDao;

	private FolderHistoryDAO folderHistoryDao;

	private SystemMessageDAO systemMessageDao;

	private UserHistoryDAO userHistoryDao;

	private FolderDAO folderDao;

	// maps the lowercase email of the user to his html notifications
	private Map<String, List<SystemMessage>> notifications = new HashMap<String, List<SystemMessage>>();

	public Audit() {
		super(NAME);
		log = LoggerFactory.getLogger(Audit.class);
	}

	/**
	 * Progress is definite, driven by the size set in runTask and the next() calls made per
	 * history.
	 */
	public boolean isIndeterminate() {
		return false;
	}

	public boolean isConcurrent() {
		return false;
	}

	@Override
	protected void runTask() {
		log.debug("Start the creation of the notifications");

		// Counters and the notifications map are reset so nothing from an earlier run on this
		// instance carries over.
		config = Context.get().getProperties();
		errors = 0L;
		historiesEvaluated = 0L;
		notifications.clear();

		// Clean old histories
		log.debug("Start old histories cleaning");
		try {
			// Each TTL is parsed as an integer from the configuration and passed to the matching
			// DAO; the finally only logs, so a failure here ends the run before any notification
			// is built.
			int userHistoryTtl = Integer.parseInt(config.getProperty("history.user.ttl"));
			userHistoryDao.cleanOldHistories(userHistoryTtl);

			int folderHistoryTtl = Integer.parseInt(config.getProperty("history.folder.ttl"));
			folderHistoryDao.cleanOldHistories(folderHistoryTtl);

			int docHistoryTtl = Integer.parseInt(config.getProperty("history.document.ttl"));
			documentHistoryDao.cleanOldHistories(docHistoryTtl);
		} finally {
			log.debug("Old histories cleaning finished");
		}

		long count = count();
		// One progress step per counted history plus one for the next() that createMessages makes
		// after storing; e.g. 40 pending histories give a size of 41.
		size = count + 1;

		try {
			log.info("Found a total of {} events to be evaluated", count);
			createMessages();
		} finally {
			log.info("Notifications creation finished");
			log.info("Created notifications: {}", notifications.size());
			log.info("Evaluated histories: {}", historiesEvaluated);
			log.info("Errors: {}", errors);
			// Cleared after logging so the messages built in this run are not held until the next
			// one.
			notifications.clear();
		}
	}

	private long count() {
		// A null or below-one batch means no cap. Example: 30 document and 20 folder histories
		// pending with audit.batch=40 give 40; with audit.batch unset or 0 the full 50 is
		// returned.
		Integer max = config.getInt(AUDIT_BATCH);
		if (max != null && max < 1)
			max = null;

		long size = 0;
		// A failed count is logged and the other count still added, so the task goes on with a
		// smaller total.
		try {
			size = documentHistoryDao.queryForLong(
					"select count(*) from ld_history where ld_deleted=0 and ld_notified=0");

		} catch (PersistenceException e) {
			log.error(e.getMessage(), e);
		}

		try {
			// Folder histories are counted through the document history DAO's raw query and added
			// to the document count.
			size += documentHistoryDao.queryForLong(
					"select count(*) from ld_folder_history where ld_deleted=0 and ld_notified=0");
		} catch (PersistenceException e) {
			log.error(e.getMessage(), e);
		}

		if (max != null && max < size)
			size = max;

		return size;
	}

	public void createMessages() {
		// Without the licensed feature nothing is loaded or stored, so the histories stay not
		// notified.
		if (!LicenseManager.getInstance().isEnabled("Feature_17")) {
			log.error("Feature not enabled, exit");
			return;
		}

		errors = 0L;
		historiesEvaluated = 0L;

		// A missing or non-positive batch becomes null; the value is passed separately to the
		// document and to the folder query.
		Integer max = config.getInt(AUDIT_BATCH, 0);
		if (max <= 0)
			max = null;

		List<History> histories = new ArrayList<History>();
		histories.addAll(documentHistoryDao.findNotNotified(max));
		// Document histories are evaluated before folder histories, each in the order its DAO
		// returns them.
		histories.addAll(folderHistoryDao.findNotNotified(max));

		for (History history : histories) {
			// An interrupt stops the evaluation, but the messages built so far are still stored
			// below.
			if (interruptRequested)
				break;
			processHistory(history);
		}

		storeMessages();
		next();
	}

	private void processHistory(History history) {
		log.debug("Process history '{}'", getHistoryEntry(history));

		// The texts and subjects prepared so far, kept if this history can't be marked as notified
		Map<String, String[]> prepared = new HashMap<String, String[]>();
		// Only the last message of each recipient is saved, since prepareMessage only ever appends
		// to that one; e.g. a text "<html>A" is saved before this history adds "\n<hr/>\nB".
		for (Map.Entry<String, List<SystemMessage>> entry : notifications.entrySet()) {
			SystemMessage message = entry.getValue().get(entry.getValue().size() - 1);
			prepared.put(entry.getKey(), new String[] { message.getMessageText(), message.getSubject() });
		}
		long previousErrors = errors;

		try {
			prepareMessages(history);
			historiesEvaluated++;
			// The progress step is taken whether or not the history produced errors.
			next();

			if (errors == previousErrors) { // in case of no new error, mark the history as
				// notified
				history.setNotified(1);
				history.setNotifyEvent(false);

				// The subtype chooses the DAO that stores the flag; any History that is not a
				// DocumentHistory is cast to FolderHistory.
				if (history instanceof DocumentHistory) {
					documentHistoryDao.initialize((DocumentHistory) history);
					documentHistoryDao.store((DocumentHistory) history);
				} else {
					folderHistoryDao.initialize((FolderHistory) history);
					folderHistoryDao.store((FolderHistory) history);
				}
			} else {
				log.warn("Unable to create notification regarding '{}', because some errors occurred.",
						getHistoryEntry(history));
			}
		} catch (PersistenceException e) {
			// A failed store also counts as an error, so the rollback below discards the text this
			// history added even though prepareMessages succeeded.
			errors++;
			log.error("Unable to create notification regarding '{}'", getHistoryEntry(history), e);
		}

		if (errors > previousErrors) {
			// The history stays not notified and is evaluated again, so what it added is dropped
			notifications.keySet().retainAll(prepared.keySet());
			// Recipients first reached by this history are dropped and every older one gets back
			// the saved text and subject, so a retry in a later run does not duplicate the
			// section; e.g. "<html>A\n<hr/>\nB" reverts to "<html>A".
			for (Map.Entry<String, String[]> entry : prepared.entrySet()) {
				List<SystemMessage> msgs = notifications.get(entry.getKey());
				msgs.get(msgs.size() - 1).setMessageText(entry.getValue()[0]);
				msgs.get(msgs.size() - 1).setSubject(entry.getValue()[1]);
			}
		}
	}

	private String getHistoryEntry(History history) {
		// Builds a "path/filename" label for logs, with null parts as empty strings and the
		// "menu.documents" token replaced by the English "documents" message.
		String path = history.getPath() != null ? history.getPath() : "";
		String filename = history.getFilename() != null
				? history.getFilename().replace("menu.documents", I18N.message("documents", Locale.ENGLISH))
				: "";
		return path + "/" + filename;
	}

	private void storeMessages() {
		log.info("Store {} notifications", notifications.size());
		for (List<SystemMessage> msgs : notifications.values()) {
			for (SystemMessage message : msgs) {
				try {
					// The closing tag matches the "<html>" that prepareMessage puts at the start
					// of every text.
					message.setMessageText(message.getMessageText() + "</html>");
					message.setNotify(false);
					systemMessageDao.store(message);

					// Prepare the system message
					SystemMessage sys = new SystemMessage();
					// A second message of type 0 copies the stored one's tenant, html flag,
					// author, text and subject, gets a new sent date and a type-0 recipient copied
					// from the first recipient's name and address.
					sys.setTenantId(message.getTenantId());
					sys.setType(0);
					sys.setHtml(message.getHtml());
					sys.setAuthor(message.getAuthor());
					sys.setSentDate(new Date());
					sys.setMessageText(message.getMessageText());
					sys.setSubject(message.getSubject());
					sys.setNotify(false);

					Recipient emailRecipient = message.getRecipients().iterator().next();
					Recipient sysRecipient = new Recipient();
					sysRecipient.setName(emailRecipient.getName());
					sysRecipient.setAddress(emailRecipient.getAddress());
					sysRecipient.setType(0);

					sys.getRecipients().add(sysRecipient);
					systemMessageDao.store(sys);
				} catch (Exception e) {
					// A failure is counted and logged with the first recipient's address, and the
					// loop goes on with the next message.
					errors++;
					log.error("Unable to store message for {}", message.getRecipients().iterator().next().getAddress());
				}
			}
		}
	}

	/**
	 * Prepares the notifications about a certain history. The eventual
	 * subscriptions for the history's document and folder will be evaluated
	 * and the appropriate messages will be prepared.
	 * 
	 * @param history The history to notify.
	 * @throws PersistenceException thrown in case of error.
	 */
	private void prepareMessages(History history) throws PersistenceException {

		log.debug("Initializing creation of system message regarding '{}'", history.getFilename());

		Folder folder = folderDao.findFolder(history.getFolderId());
		// A history whose folder is not found prepares nothing and, having raised no error, is
		// still marked notified.
		if (folder == null)
			return;

		// Prepare the messages for the document and folder subscribers
		prepareMessageForDocumentSubscriptions(history, folder);
		// Document subscribers' sections are appended before folder subscribers' sections for the
		// same history.
		prepareMessageForFolderSubscriptions(history, folder);

	}

	/**
	 * Search for the subscriptions related to the folder this history belongs
	 * to.
	 */
	private void prepareMessageForFolderSubscriptions(History history, Folder folder) throws PersistenceException {
		// The list can hold several subscriptions of one user, on the folder and on ancestors, and
		// each that passes the checks adds the user again, so one section is appended per match.
		List<Subscription> subscriptions = getSubscriptionsToFolder(history, folder);
		if (subscriptions.size() > 0) {
			List<Long> folderUserIds = new ArrayList<Long>();
			for (Subscription subscription : subscriptions)
				try {
					// the recipients are the users that have the subscription
					// and have the access rights on this folder
					if (subscription.getCreation().before(history.getDate())
							&& folderDao.isReadEnabled(folder.getId(), subscription.getUserId())) {
						folderUserIds.add(subscription.getUserId());
					}
				} catch (PersistenceException e) {
					// A failed read check is counted, but the remaining subscriptions are still
					// checked and the message is prepared for the rest.
					errors++;
					log.debug(e.getMessage(), e);
				}

			prepareMessage(folderUserIds, history);
		}
	}

	/**
	 * Search for the subscriptions related to the document this history belongs
	 * to.
	 */
	private void prepareMessageForDocumentSubscriptions(History history, Folder folder) throws PersistenceException {
		// Only histories carrying a document id are matched against document subscriptions.
		if (history.getDocId() != null) {
			List<Long> docUserIds = new ArrayList<Long>();
			long docId = history.getDocId();

			List<Subscription> subscriptions = subscriptionDao.findByObjectIdAndType(docId,
					Subscription.TYPE_DOCUMENT, history.getEvent(), null);

			if (subscriptions.size() > 0) {
				for (Subscription subscription : subscriptions) {

					// Only subscriptions created strictly before the event qualify, so a new
					// subscriber is not told about earlier events.
					if (subscription.getCreation().before(history.getDate())) {
						// check the ACL of the user on the document folder
						long userId = subscription.getUserId();
						// Read access is checked on the containing folder; unlike the folder case,
						// a persistence failure here is not caught and ends prepareMessages,
						// counted once by processHistory.
						if (folderDao.isReadEnabled(folder.getId(), userId)) {
							docUserIds.add(userId);
						}
					}
				}
				prepareMessage(docUserIds, history);
			}
		}
	}

	/**
	 * retrieves the subscriptions to a folder
	 */
	private List<Subscription> getSubscriptionsToFolder(History history, Folder folder) throws PersistenceException {
		// Subscriptions on the current folder are taken with any folder option (null), while
		// ancestors contribute only those with the subfolder option.
		List<Subscription> subscriptions = new ArrayList<Subscription>();

		// Collect subscriptions on the current folder
		subscriptions.addAll(subscriptionDao.findByObjectIdAndType(folder.getId(), Subscription.TYPE_FOLDER,
				history.getEvent(), null));

		/*
		 * Iterate over all the parents folders to find subscriptions including
		 * sub-folders and excluding the current folder
		 */
		List<Folder> parents = folderDao.findParents(folder.getId());
		for (Folder f : parents) {
			subscriptions.addAll(subscriptionDao.findByObjectIdAndType(f.getId(), Subscription.TYPE_FOLDER,
					history.getEvent(), Subscription.OPTION_FOLDER_WITHSUBFOLDERS));
		}

		return subscriptions;
	}

	private void prepareMessage(List<Long> userIds, History history) {
		try {
			for (Long userId : userIds) {
				User user = userDao.findById(userId);
				// Users without an email are skipped without counting an error.
				if (user != null && !StringUtils.isEmpty(user.getEmail())) {

					Locale locale = user.getLocale();

					// The key is the lowercased email, so users whose addresses differ only in
					// case share one message, addressed with the casing of the first one seen.
					List<SystemMessage> msgs = notifications.get(user.getEmail().toLowerCase());
					SystemMessage message = null;

					if (msgs == null || msgs.isEmpty()) {
						// This is the first event for this user
						msgs = new ArrayList<SystemMessage>();
						notifications.put(user.getEmail().toLowerCase(), msgs);

						Recipient recipient = new Recipient();
						recipient.setName(user.getUsername());
						recipient.setAddress(user.getEmail());
						recipient.setType(1);
						recipient.setMode("TO");
						recipient.setRead(1);

						message = new SystemMessage();
						// The tenant of the first history that reaches this user is kept for the
						// whole message.
						message.setTenantId(history.getTenantId());
						message.setType(1);
						message.setAuthor("AUDIT");
						message.getRecipients().add(recipient);
						message.setHtml(1);
						message.setNotify(false);
						msgs.add(message);
					} else {
						message = msgs.get(msgs.size() - 1);
					}

					String messageText = "";
					// The first section opens the HTML text; later ones follow a horizontal rule,
					// e.g. "<html>A" then "<html>A\n<hr/>\nB".
					if (StringUtils.isNotEmpty(message.getMessageText()))
						messageText = message.getMessageText() + "\n<hr/>\n";
					else
						messageText = "<html>";

					/*
					 * Prepare the dictionary
					 */
					Map<String, Object> dictionary = new HashMap<String, Object>();
					dictionary.put("event", history);
					dictionary.put("locale", locale);

					/*
					 * Prepare the audit message
					 */
					MessageTemplateDAO templateDAO = Context.get().getBean(MessageTemplateDAO.class);
					// The template is looked up for each user by the name "audit", the user's
					// locale and the history's tenant.
					MessageTemplate template = templateDAO.findByNameAndLanguage("audit", locale.toString(),
							history.getTenantId());
					// A missing template is thrown so the catch below counts it as an error.
					if (template == null)
						throw new PersistenceException("No message template for audit");
					// The subject is overwritten for each section, so a message carries the
					// subject of the last one appended.
					message.setSubject(template.getFormattedSubject(dictionary));
					messageText += template.getFormattedBody(dictionary);

					message.setMessageText(messageText);
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop, so users after the failing one get nothing for this
			// history; processHistory then undoes the partial changes.
			errors++;
			log.error(e.getMessage(), e);
		}
	}

	@Override
	protected String prepareReport(Locale locale) {
		// Reports the number of distinct recipient keys in notifications with the evaluated and
		// error counters.
		StringBuilder sb = new StringBuilder();
		sb.append(I18N.message("creatednotifications", locale) + ": ");
		sb.append(notifications.size());
		sb.append("\n");
		sb.append(I18N.message("evaluatedhistories", locale) + ": ");
		sb.append(historiesEvaluated);
		sb.append("\n");
		sb.append(I18N.message("errors", locale) + ": ");
		sb.append(errors);
		return sb.toString();
	}

	public SubscriptionDAO getSubscriptionDao() {
		return subscriptionDao;
	}

	public void setSubscriptionDao(SubscriptionDAO subscriptionDao) {
		this.subscriptionDao = subscriptionDao;
	}

	public SystemMessageDAO getSystemMessageDao() {
		return systemMessageDao;
	}

	public void setSystemMessageDao(SystemMessageDAO systemMessageDao) {
		this.systemMessageDao = systemMessageDao;
	}

	public UserHistoryDAO getUserHistoryDao() {
		return userHistoryDao;
	}

	public void setUserHistoryDao(UserHistoryDAO userHistoryDao) {
		this.userHistoryDao = userHistoryDao;
	}

	public void setDocumentHistoryDao(DocumentHistoryDAO documentHistoryDao) {
		this.documentHistoryDao = documentHistoryDao;
	}

	public DocumentHistoryDAO getDocumentHistoryDao() {
		return documentHistoryDao;
	}

	public FolderDAO getFolderDao() {
		return folderDao;
	}

	public void setFolderDao(FolderDAO folderDao) {
		this.folderDao = folderDao;
	}

	public void setFolderHistoryDao(FolderHistoryDAO folderHistoryDao) {
		this.folderHistoryDao = folderHistoryDao;
	}
}
