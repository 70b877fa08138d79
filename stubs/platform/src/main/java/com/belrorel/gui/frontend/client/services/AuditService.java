// Stand-in of the host platform: see the README.
package com.belrorel.gui.frontend.client.services;

import com.belrorel.gui.common.client.ServerException;

/**
 * The GUI's service of the audit: subscriptions of the session's user, of a user or of a group's
 * users.
 */
public interface AuditService {

	public void subscribeFolder(long folderId, boolean currentOnly, String[] events, Long userId, Long groupId)
			throws ServerException;

	public void subscribeDocuments(Long[] docIds, String[] events, Long userId, Long groupId) throws ServerException;

	public void deleteSubscriptions(long[] ids) throws ServerException;

	public void update(Long[] ids, boolean currentOnly, String[] events) throws ServerException;
}
