/*
 * Answers an authenticated request with an XML list of the caller's live subscriptions, writing
 * one element for each field that is not null. It refuses with 401 when the session cannot be
 * validated.
 */
package com.belrorel.audit;

import com.belrorel.core.security.Session;
import com.belrorel.gui.common.client.ServerException;
import com.belrorel.util.Context;
import com.belrorel.web.service.AbstractRemoteService;
import com.belrorel.webservice.model.WSUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The subscriptions of the session's user, as XML for the GUI.
 */
public class SubscriptionsDataServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Session session;
		try {
			session = AbstractRemoteService.validateSession(request);
		} catch (ServerException e) {
			// Nothing has been written yet, so the error status can still be sent; a request
			// without a valid sid ends here.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
			return;
		}

		response.setContentType("text/xml");
		// The encoding must be set before getWriter is called, or the writer would not encode in
		// the UTF-8 that the prolog declares.
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
		for (Subscription subscription : Context.get().getBean(SubscriptionDAO.class)
				.findByUserId(session.getUserId())) {
			writer.write("<subscription>");
			element(writer, "id", subscription.getId());
			element(writer, "objectId", subscription.getObjectId());
			element(writer, "type", subscription.getType());
			element(writer, "name", subscription.getName());
			element(writer, "folderOption", subscription.getFolderOption());
			element(writer, "events", subscription.getEvents());
			element(writer, "created", WSUtil.convertDateToString(subscription.getCreation()));
			element(writer, "fileType", subscription.getFileType());
			element(writer, "color", subscription.getColor());
			writer.write("</subscription>\n");
		}
		writer.write("</list>");
	}

	/**
	 * Null values write no element, so a subscription with null events (meaning all events) has no
	 * events tag. Other values are escaped, so "s900 & co" becomes "s900 &amp; co".
	 */
	private static void element(PrintWriter writer, String name, Object value) {
		if (value != null)
			writer.write("<" + name + ">" + StringEscapeUtils.escapeXml(value.toString()) + "</" + name + ">");
	}
}
