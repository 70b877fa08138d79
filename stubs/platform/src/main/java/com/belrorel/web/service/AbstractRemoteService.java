// Stand-in of the host platform: see the README.
package com.belrorel.web.service;

import com.belrorel.core.security.Session;
import com.belrorel.core.security.SessionManager;
import com.belrorel.gui.common.client.ServerException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * Base of the GUI's services. The GUI calls their methods through its RPC dispatch, which first
 * hands over the HTTP request of the call in progress on its thread.
 */
public abstract class AbstractRemoteService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();

	public static void setThreadLocalRequest(HttpServletRequest httpRequest) {
		request.set(httpRequest);
	}

	protected HttpServletRequest getThreadLocalRequest() {
		return request.get();
	}

	/**
	 * The open session of the sid the request carries as its parameter sid.
	 */
	public static Session validateSession(HttpServletRequest httpRequest) throws ServerException {
		Session session = httpRequest != null ? SessionManager.get().get(httpRequest.getParameter("sid")) : null;
		if (session == null)
			throw new ServerException("Invalid session");
		return session;
	}

	protected static void throwServerException(Session session, Logger log, Throwable t) throws ServerException {
		log.error(t.getMessage(), t);
		throw new ServerException(t.getMessage());
	}
}
