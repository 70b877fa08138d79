/*
 * Exercises the audit plug-in against beans from the application context: installation, the GUI
 * service that subscribes and edits, the XML servlet, the DAO's event filtering, the audit task
 * and the cleaner. Sessions come from request, which puts a new session's sid on a mock request;
 * requests without a sid are expected to be refused. Several tests store rows under object ids of
 * their own, such as 800 and 900, and assert only on those.
 */
package com.belrorel.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrorel.core.document.Document;
import com.belrorel.core.document.DocumentHistory;
import com.belrorel.core.document.dao.DocumentDAO;
import com.belrorel.core.document.dao.DocumentHistoryDAO;
import com.belrorel.core.folder.FolderHistoryDAO;
import com.belrorel.core.security.SessionManager;
import com.belrorel.core.security.dao.UserDAO;
import com.belrorel.gui.common.client.ServerException;
import com.belrorel.util.Context;
import com.belrorel.web.service.AbstractRemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The plug-in's jobs on the stand-in platform, through the beans its context file declares.
 */
public class AuditPluginTest {

	private final SubscriptionDAO dao = Context.get().getBean(SubscriptionDAO.class);

	/**
	 * A fresh session for the user is opened on each call, and its sid is the request parameter
	 * that the service and the servlet validate.
	 */
	private static MockHttpServletRequest request(long userId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("sid",
				SessionManager.get().newSession(Context.get().getBean(UserDAO.class).findById(userId)).getSid());
		return request;
	}

	/**
	 * Stores directly through the DAO, not through the service. The name contains an & so the XML
	 * output shows its escaping.
	 */
	private Subscription subscription(long userId, long objectId, String type, String events, int option)
			throws Exception {
		Subscription subscription = new Subscription();
		subscription.setUserId(userId);
		subscription.setObjectId(objectId);
		subscription.setType(type);
		subscription.setName("s" + objectId + " & co");
		subscription.setEvents(events);
		subscription.setFolderOption(option);
		dao.store(subscription);
		return subscription;
	}

	@Test
	public void installRegistersTheTaskTheLoggerAndTheServlets() throws Exception {
		AuditPlugin plugin = new AuditPlugin();
		plugin.install();
		assertEquals(Arrays.asList("Audit"), plugin.getSchedulings());
		assertEquals(Map.of("com.belrorel.audit.Audit", "Audit"), plugin.getLoggers());
		// Each servlet entry is a name, a class and a URL path, in that order.
		assertEquals("[AuditService, com.belrorel.audit.AuditServiceImpl, /frontend/audit]",
				Arrays.toString(plugin.getServlets().get(0)));
		assertEquals("[SubscriptionsData, com.belrorel.audit.SubscriptionsDataServlet, /data/subscriptions.xml]",
				Arrays.toString(plugin.getServlets().get(1)));
		assertTrue(plugin.isRestartRequired());
	}

	@Test
	public void guiServiceSubscribesUpdatesAndDeletes() throws Exception {
		AuditServiceImpl service = new AuditServiceImpl();
		// The service takes its session from a thread-local request, so the request set here
		// decides which user acts.
		AbstractRemoteService.setThreadLocalRequest(request(1));
		// As the assertions below show, a true second argument gives OPTION_FOLDER_FOLDERONLY and
		// false gives OPTION_FOLDER_WITHSUBFOLDERS. A 2L in the fourth or fifth argument puts the
		// subscription under user 2.
		service.subscribeFolder(3, true, null, null, null);
		service.subscribeFolder(4, false, new String[] { "event.stored" }, 2L, null);
		service.subscribeFolder(2, false, null, null, 2L);
		// The event code is given with surrounding spaces and is expected back trimmed and wrapped
		// as ",event.checkin,".
		service.subscribeDocuments(new Long[] { 1L }, new String[] { " event.checkin " }, null, null);
		service.subscribeDocuments(new Long[] { 2L }, null, 2L, null);
		service.subscribeDocuments(new Long[] { 1L }, null, null, 1L);

		Subscription folder = dao.findByAK(1, 3, Subscription.TYPE_FOLDER);
		// The name is filled from the folder, and for a document the file type comes from the
		// document.
		assertEquals("Public", folder.getName());
		assertEquals(Subscription.OPTION_FOLDER_FOLDERONLY, folder.getFolderOption());
		Subscription johns = dao.findByAK(2, 4, Subscription.TYPE_FOLDER);
		assertEquals(",event.stored,", johns.getEvents());
		assertEquals(Subscription.OPTION_FOLDER_WITHSUBFOLDERS, johns.getFolderOption());
		assertNotNull(dao.findByAK(2, 2, Subscription.TYPE_FOLDER));
		Subscription document = dao.findByAK(1, 1, Subscription.TYPE_DOCUMENT);
		assertEquals(",event.checkin,", document.getEvents());
		assertEquals("pdf", document.getFileType());
		assertNotNull(dao.findByAK(2, 2, Subscription.TYPE_DOCUMENT));

		// Subscribing also writes history: a folder entry under /Default/Private for folder 4, and
		// a document entry by admin for document 1.
		assertTrue(Context.get().getBean(FolderHistoryDAO.class)
				.findByPath("/Default/Private", null, Arrays.asList("event.folder.subscribed"), null).stream()
				.anyMatch(h -> "John Doe".equals(h.getComment()) && h.getFolderId() == 4));
		assertTrue(Context.get().getBean(DocumentHistoryDAO.class).findByDocId(1).stream()
				.anyMatch(h -> "event.subscribed".equals(h.getEvent()) && "admin".equals(h.getUsername())));

		// update applies one folder flag and one event list to several subscriptions at once.
		// false sets the folder option to WITHSUBFOLDERS, and {a, b} is stored as ",a,b,". A null
		// array later resets events to null.
		service.update(new Long[] { folder.getId(), document.getId() }, false, new String[] { "a", "b" });
		assertEquals(Subscription.OPTION_FOLDER_WITHSUBFOLDERS, dao.findById(folder.getId()).getFolderOption());
		assertEquals(",a,b,", dao.findById(document.getId()).getEvents());
		service.update(new Long[] { document.getId() }, true, null);
		assertNull(dao.findById(document.getId()).getEvents());

		// Deleting only flags the row, and findByAK skips flagged rows, so it returns null.
		service.deleteSubscriptions(new long[] { folder.getId() });
		assertNull(dao.findByAK(1, 3, Subscription.TYPE_FOLDER));

		// An empty mock request carries no sid, so the service must fail with ServerException.
		AbstractRemoteService.setThreadLocalRequest(new MockHttpServletRequest());
		assertThrows(ServerException.class, () -> service.subscribeFolder(3, true, null, null, null));
	}

	@Test
	public void dataServletWritesTheSessionUsersSubscriptions() throws Exception {
		subscription(2, 900, Subscription.TYPE_DOCUMENT, null, 0);
		subscription(2, 901, Subscription.TYPE_FOLDER, ",a,", 1);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new SubscriptionsDataServlet().service(request(2), response);

		String xml = response.getContentAsString();
		assertTrue(xml, xml.contains("<objectId>900</objectId><type>document</type><name>s900 &amp; co</name>"
				+ "<folderOption>0</folderOption><created>"));
		assertTrue(xml, xml.contains("<objectId>901</objectId><type>folder</type><name>s901 &amp; co</name>"
				+ "<folderOption>1</folderOption><events>,a,</events><created>"));
		// Splitting on the opening tag yields one more piece than there are subscriptions.
		assertEquals(dao.findByUserId(2).size(), xml.split("<subscription>").length - 1);

		response = new MockHttpServletResponse();
		new SubscriptionsDataServlet().service(new MockHttpServletRequest(), response);
		assertEquals(401, response.getStatus());
	}

	@Test
	public void findByObjectIdAndTypeFiltersEventsAndOption() throws Exception {
		subscription(1, 800, Subscription.TYPE_FOLDER, null, Subscription.OPTION_FOLDER_FOLDERONLY);
		subscription(2, 800, Subscription.TYPE_FOLDER, ",a,b,", Subscription.OPTION_FOLDER_WITHSUBFOLDERS);
		subscription(3, 800, Subscription.TYPE_FOLDER, ",ab,", Subscription.OPTION_FOLDER_WITHSUBFOLDERS);
		subscription(4, 800, Subscription.TYPE_DOCUMENT, null, Subscription.OPTION_FOLDER_FOLDERONLY);
		dao.delete(subscription(5, 800, Subscription.TYPE_FOLDER, null, 0).getId());

		// With "a", user 1 (null events, meaning all) and user 2 (",a,b,") match, but user 3's
		// ",ab," does not. With "ab", users 1 and 3 match. Adding the subfolders option leaves
		// only user 2. The document row and the deleted row never match.
		assertEquals(2, dao.findByObjectIdAndType(800, Subscription.TYPE_FOLDER, "a", null).size());
		assertEquals(2, dao.findByObjectIdAndType(800, Subscription.TYPE_FOLDER, "ab", null).size());
		assertEquals(1, dao.findByObjectIdAndType(800, Subscription.TYPE_FOLDER, "a",
				Subscription.OPTION_FOLDER_WITHSUBFOLDERS).size());
	}

	@Test
	public void auditTaskCleansCountsAndEndsAtTheLicence() throws Exception {
		DocumentDAO documentDao = Context.get().getBean(DocumentDAO.class);
		DocumentHistoryDAO historyDao = Context.get().getBean(DocumentHistoryDAO.class);
		Document document = documentDao.findById(1);
		DocumentHistory old = new DocumentHistory();
		// 100 days back, since 86400000 ms is one day; the run is expected to remove this entry
		// and keep the fresh one.
		old.setDate(new Date(System.currentTimeMillis() - 100 * 86400000L));
		documentDao.saveDocumentHistory(document, old);
		DocumentHistory recent = new DocumentHistory();
		documentDao.saveDocumentHistory(document, recent);
		long messages = historyDao.queryForLong("select count(*) from ld_systemmessage");

		List<String> log = new ArrayList<String>();
		// Collects the Audit logger's messages. The handler is removed in finally, so later tests
		// do not keep feeding this list.
		Logger logger = Logger.getLogger(Audit.class.getName());
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		logger.addHandler(handler);
		try {
			((Audit) Context.get().getBean(Audit.NAME)).run();
		} finally {
			logger.removeHandler(handler);
		}

		assertNull(historyDao.findById(old.getId()));
		assertNotNull(historyDao.findById(recent.getId()));
		// Counted after the run: the log line must carry the same total of unnotified live
		// entries, documents and folders together.
		long count = historyDao.queryForLong("select count(*) from ld_history where ld_deleted=0 and ld_notified=0")
				+ historyDao.queryForLong("select count(*) from ld_folder_history where ld_deleted=0 and ld_notified=0");
		assertTrue(log.toString(), log.contains("Found a total of " + count + " events to be evaluated"));
		// The run is expected to stop here and send nothing, so the number of system messages
		// stays unchanged.
		assertTrue(log.contains("Feature not enabled, exit"));
		assertEquals(messages, historyDao.queryForLong("select count(*) from ld_systemmessage"));
	}

	@Test
	public void cleanerDeletesOrphanSubscriptions() throws Exception {
		// The orphans point at user 99 or object 99. The run must flag exactly those three as
		// deleted, and findByUserId must then skip them.
		Subscription kept = subscription(2, 2, Subscription.TYPE_FOLDER, null, 0);
		Subscription noUser = subscription(99, 2, Subscription.TYPE_FOLDER, null, 0);
		Subscription noFolder = subscription(2, 99, Subscription.TYPE_FOLDER, null, 0);
		Subscription noDocument = subscription(2, 99, Subscription.TYPE_DOCUMENT, null, 0);

		Context.get().getBean(AuditCleaner.class).run();
		assertEquals(0, dao.findById(kept.getId()).getDeleted());
		for (Subscription orphan : Arrays.asList(noUser, noFolder, noDocument))
			assertEquals(1, dao.findById(orphan.getId()).getDeleted());
		assertFalse(dao.findByUserId(2).stream().anyMatch(s -> s.getObjectId() == 99));
	}
}
