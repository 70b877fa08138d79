// Stand-in of the host platform: see the README.
package com.belrorel.core.communication;

import com.belrorel.core.HibernatePersistentObjectDAO;

import java.util.List;

public class SystemMessageDAO extends HibernatePersistentObjectDAO<SystemMessage> {

	public SystemMessageDAO() {
		super(SystemMessage.class);
	}

	/**
	 * The messages with a recipient of the name and type, read or not as asked (null: either).
	 */
	public List<SystemMessage> findByRecipient(String name, int type, Integer read) {
		String where = "_entity.deleted = 0 and exists (select r.name from _entity.recipients r where r.name = ?1 and r.type = ?2";
		if (read == null)
			return findByWhere(where + ") order by _entity.sentDate desc", null, name, type);
		return findByWhere(where + " and r.read = ?3) order by _entity.sentDate desc", null, name, type, read);
	}
}
