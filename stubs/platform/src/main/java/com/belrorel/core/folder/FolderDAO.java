// Stand-in of the host platform: see the README.
package com.belrorel.core.folder;

import com.belrorel.core.HibernatePersistentObjectDAO;
import com.belrorel.core.PersistenceException;
import com.belrorel.core.security.Group;
import com.belrorel.core.security.User;
import com.belrorel.core.security.dao.UserDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FolderDAO extends HibernatePersistentObjectDAO<Folder> {

	private UserDAO userDao;

	private FolderHistoryDAO folderHistoryDao;

	public FolderDAO() {
		super(Folder.class);
	}

	public void setUserDao(UserDAO userDao) {
		this.userDao = userDao;
	}

	public void setFolderHistoryDao(FolderHistoryDAO folderHistoryDao) {
		this.folderHistoryDao = folderHistoryDao;
	}

	/**
	 * The folder, or the one it refers to when it is an alias.
	 */
	public Folder findFolder(long folderId) throws PersistenceException {
		Folder folder = findById(folderId);
		return folder != null && folder.getFoldRef() != null ? findById(folder.getFoldRef()) : folder;
	}

	/**
	 * Fills the history from the folder (id, name, path, tenant, and the date when it has none),
	 * then stores it.
	 */
	public void saveFolderHistory(Folder folder, FolderHistory history) throws PersistenceException {
		history.setFolderId(folder.getId());
		history.setFilename(folder.getName());
		history.setPath(computePathExtended(folder.getId()));
		history.setTenantId(folder.getTenantId());
		if (history.getDate() == null)
			history.setDate(new Date());
		folderHistoryDao.store(history);
	}

	/**
	 * Members of the group admin read every folder, the others the folders that name one of
	 * their groups as readers.
	 */
	public boolean isReadEnabled(long folderId, long userId) throws PersistenceException {
		User user = userDao.findById(userId);
		Folder folder = findById(folderId);
		if (user == null || folder == null)
			return false;
		if (user.isMemberOf("admin"))
			return true;
		for (Group group : user.getGroups())
			if (("," + folder.getReaders() + ",").contains("," + group.getName() + ","))
				return true;
		return false;
	}

	/**
	 * The folders above the given one, the root first.
	 */
	public List<Folder> findParents(long folderId) throws PersistenceException {
		List<Folder> parents = new ArrayList<Folder>();
		for (Folder folder = findById(folderId); folder != null && folder.getParentId() != folder.getId();) {
			folder = findById(folder.getParentId());
			if (folder != null)
				parents.add(0, folder);
		}
		return parents;
	}

	/**
	 * The identifiers of the folder and, when tree is true, of all the folders below it, that
	 * the user may read.
	 */
	public Collection<Long> findFolderIdByUserId(long userId, long parentId, boolean tree)
			throws PersistenceException {
		List<Long> ids = new ArrayList<Long>();
		if (isReadEnabled(parentId, userId))
			ids.add(parentId);
		if (tree)
			for (Folder child : findByWhere("_entity.deleted = 0 and _entity.parentId = ?1 and _entity.id <> ?1",
					null, parentId))
				ids.addAll(findFolderIdByUserId(userId, child.getId(), true));
		return ids;
	}

	/**
	 * The path of names from the root, as "/Default/Docs"; the root's is "/".
	 */
	public String computePathExtended(long folderId) throws PersistenceException {
		StringBuilder path = new StringBuilder();
		for (Folder folder = findById(folderId); folder != null && folder.getParentId() != folder.getId();) {
			path.insert(0, "/" + folder.getName());
			folder = findById(folder.getParentId());
		}
		return path.length() == 0 ? "/" : path.toString();
	}
}
