/*
 * Publishes the SOAP service on a free local port once for the class and calls it through the
 * client with sessions of users 1 and 2. Each test adds its own data and then checks
 * subscriptions, messages, folder histories and document histories. The checks include the
 * refusals for a wrong sid, a missing document and a document the user may not read.
 */
package com.belrorel.audit.webservice.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrorel.audit.webservice.model.WSHistory;
import com.belrorel.audit.webservice.model.WSMessage;
import com.belrorel.audit.webservice.model.WSSubscription;
import com.belrorel.audit.webservice.soap.client.SoapAuditClient;
import com.belrorel.audit.webservice.soap.endpoint.SoapAuditService;
import com.belrorel.core.communication.Recipient;
import com.belrorel.core.communication.SystemMessage;
import com.belrorel.core.communication.SystemMessageDAO;
import com.belrorel.core.document.DocumentHistory;
import com.belrorel.core.document.dao.DocumentDAO;
import com.belrorel.core.security.SessionManager;
import com.belrorel.core.security.authentication.AuthenticationException;
import com.belrorel.core.security.authorization.PermissionException;
import com.belrorel.core.security.dao.UserDAO;
import com.belrorel.util.Context;
import com.belrorel.webservice.WebserviceException;
import com.belrorel.webservice.model.WSUtil;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Stream;

import javax.xml.ws.Endpoint;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every operation of the SOAP service, published by CXF, through its client.
 */
public class SoapAuditServiceTest {

	private static SoapAuditClient client;

	private static String admin;

	private static String john;

	@BeforeClass
	public static void publish() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed before publishing so the
		// endpoint can bind to it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String address = "http://127.0.0.1:" + port + "/services/Audit";
		Endpoint.publish(address, Context.get().getBean(SoapAuditService.class));
		client = new SoapAuditClient(address, -1, false, 30);
		admin = sid(1);
		john = sid(2);
	}

	private static String sid(long userId) throws Exception {
		return SessionManager.get().newSession(Context.get().getBean(UserDAO.class).findById(userId)).getSid();
	}

	/**
	 * The elements of an answer; JAX-WS gives null for an empty array.
	 */
	private static <T> Stream<T> stream(T[] array) {
		return array == null ? Stream.empty() : Stream.of(array);
	}

	/**
	 * Looks among user 2's subscriptions for the given type and object; null means there is none,
	 * for instance after unsubscribing.
	 */
	private static WSSubscription subscription(String type, long objectId) throws Exception {
		return stream(client.getSubscriptions(john))
				.filter(s -> s.getType().equals(type) && s.getObjectId() == objectId).findFirst().orElse(null);
	}

	/**
	 * age is in milliseconds before now; a negative age dates the entry in the future, so -60000
	 * puts it one minute ahead.
	 */
	private static DocumentHistory history(long docId, String event, long age) throws Exception {
		DocumentDAO dao = Context.get().getBean(DocumentDAO.class);
		DocumentHistory history = new DocumentHistory();
		history.setEvent(event);
		history.setDate(new Date(System.currentTimeMillis() - age));
		dao.saveDocumentHistory(dao.findById(docId), history);
		return history;
	}

	@Test
	public void subscribeListAndUnsubscribe() throws Exception {
		// The comma list with spaces is expected back as ",event.stored,event.checkin,", and a
		// null list stays null.
		client.subscribe(john, new Long[] { 3L }, "folder", "event.stored, event.checkin");
		client.subscribe(john, new Long[] { 1L }, "document", null);
		assertEquals(",event.stored,event.checkin,", subscription("folder", 3).getEvents());
		// The name comes from the folder's name or from the document's file name.
		assertEquals("Public", subscription("folder", 3).getName());
		assertNull(subscription("document", 1).getEvents());
		assertEquals("report.pdf", subscription("document", 1).getName());

		client.unsubscribe(john, new Long[] { 3L }, "folder");
		client.unsubscribe(john, new Long[] { 1L }, "document");
		assertNull(subscription("folder", 3));
		assertNull(subscription("document", 1));

		// An unknown sid must fail with AuthenticationException rather than return an empty
		// answer.
		assertThrows(AuthenticationException.class, () -> client.getSubscriptions("wrong"));
	}

	@Test
	public void messagesAndMarkAsRead() throws Exception {
		SystemMessage message = new SystemMessage();
		message.setSubject("Hello John");
		message.setSentDate(new Date());
		Recipient recipient = new Recipient();
		// The recipient is named by username, so only that user's getMessages lists the message;
		// read goes from 0 to 1 after markAsRead.
		recipient.setName("john");
		message.getRecipients().add(recipient);
		Context.get().getBean(SystemMessageDAO.class).store(message);

		WSMessage ws = stream(client.getMessages(john)).filter(m -> m.getId() == message.getId()).findFirst()
				.get();
		assertEquals("Hello John", ws.getSubject());
		assertEquals(0, ws.getRead());
		client.markAsRead(john, new long[] { message.getId() });
		assertTrue(stream(client.getMessages(john)).anyMatch(m -> m.getId() == message.getId() && m.getRead() == 1));
		assertFalse(stream(client.getMessages(admin)).anyMatch(m -> m.getId() == message.getId()));
	}

	@Test
	public void historiesOfATree() throws Exception {
		// Document 1 gets one entry 20 s old and one a minute ahead, and document 2 gets one 10 s
		// old. The saved path in the last test places document 1 in /Default/Public.
		long publicOld = history(1, "event.changed", 20000).getId();
		long publicNew = history(1, "event.checkin", -60000).getId();
		long privateOne = history(2, "event.changed", 10000).getId();

		// User 2 sees document 1's entry but not document 2's, which that user may not read, as
		// the PermissionException checks show.
		long[] johns = stream(client.getHistory(john, 2, null, null, null)).mapToLong(WSHistory::getId).toArray();
		assertTrue(Arrays.stream(johns).anyMatch(id -> id == publicOld));
		assertFalse(Arrays.stream(johns).anyMatch(id -> id == privateOne));
		// From 15 s ago, only the 10 s old event.changed entry qualifies: the 20 s one is too old
		// and the future one is a checkin.
		WSHistory[] changed = client.getHistory(admin, 2, WSUtil.convertDateToString(new Date(System.currentTimeMillis() - 15000)),
				new String[] { "event.changed" }, null);
		assertEquals(1, changed.length);
		assertEquals(privateOne, changed[0].getId());

		// The latest list must keep document 1's future entry, leave out its older one, and be
		// ordered newest first, the order that WSHistory.compareTo defines.
		WSHistory[] latest = client.getLatestHistory(admin, 2, null, null, null);
		assertTrue(stream(latest).anyMatch(h -> h.getId() == publicNew));
		assertFalse(stream(latest).anyMatch(h -> h.getId() == publicOld));
		for (int i = 1; i < latest.length; i++)
			assertTrue(latest[i - 1].getDate().compareTo(latest[i].getDate()) >= 0);
		assertFalse(stream(client.getLatestHistory(john, 2, null, null, null)).anyMatch(h -> h.getId() == privateOne));
	}

	@Test
	public void documentHistories() throws Exception {
		WSHistory history = new WSHistory();
		history.setDocId(1L);
		history.setEvent("event.viewed");
		history.setComment("seen");
		// The given date string must come back unchanged, while the server fills in the path from
		// the document.
		history.setDate("2026-01-02 03:04:05.678");
		WSHistory saved = client.saveDocumentHistory(john, history);
		assertEquals("/Default/Public", saved.getPath());
		assertEquals("2026-01-02 03:04:05.678", saved.getDate());

		assertTrue(stream(client.getDocumentHistory(john, 1))
				.anyMatch(h -> h.getId() == saved.getId() && "seen".equals(h.getComment())));
		// A missing document gives WebserviceException, and a document the user may not read gives
		// PermissionException, for reading and for saving alike.
		assertThrows(WebserviceException.class, () -> client.getDocumentHistory(john, 99));
		assertThrows(PermissionException.class, () -> client.getDocumentHistory(john, 2));
		history.setDocId(2L);
		assertThrows(PermissionException.class, () -> client.saveDocumentHistory(john, history));
	}
}
