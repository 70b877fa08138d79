// Stand-in of the host platform: see the README.
package com.belrorel.webservice;

import com.belrorel.core.PersistenceException;
import com.belrorel.core.document.Document;
import com.belrorel.core.folder.FolderDAO;
import com.belrorel.core.security.Session;
import com.belrorel.core.security.SessionManager;
import com.belrorel.core.security.User;
import com.belrorel.core.security.authentication.AuthenticationException;
import com.belrorel.core.security.authorization.PermissionException;
import com.belrorel.core.security.dao.UserDAO;
import com.belrorel.util.Context;
import com.belrorel.webservice.model.WSUtil;

import java.util.Date;

/**
 * Base of the SOAP services.
 */
public abstract class AbstractService {

	/**
	 * The user of the open session of the sid.
	 */
	protected User validateSession(String sid) throws AuthenticationException, PersistenceException {
		Session session = SessionManager.get().get(sid);
		User user = session != null ? Context.get().getBean(UserDAO.class).findById(session.getUserId()) : null;
		if (user == null)
			throw new AuthenticationException("Invalid session " + sid);
		return user;
	}

	protected void checkReadEnable(User user, long folderId) throws PermissionException, PersistenceException {
		if (!Context.get().getBean(FolderDAO.class).isReadEnabled(folderId, user.getId()))
			throw new PermissionException("User " + user.getUsername() + " cannot read folder " + folderId);
	}

	/**
	 * Administrators read every document, the others the published ones.
	 */
	protected void checkPublished(User user, Document document) throws PermissionException {
		if (document.getPublished() == 0 && !user.isMemberOf("admin"))
			throw new PermissionException("Document " + document.getId() + " is not published");
	}

	protected Date convertStringToDate(String date) {
		return WSUtil.convertStringToDate(date);
	}
}
