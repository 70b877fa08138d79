// Stand-in of the host platform: see the README.
package com.belrorel.core.security.dao;

import com.belrorel.core.HibernatePersistentObjectDAO;
import com.belrorel.core.security.Group;

public class GroupDAO extends HibernatePersistentObjectDAO<Group> {

	public GroupDAO() {
		super(Group.class);
	}
}
