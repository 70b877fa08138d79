// Stand-in of the host platform: see the README.
package com.belrorel.core.security.dao;

import com.belrorel.core.HibernatePersistentObjectDAO;
import com.belrorel.core.security.User;

public class UserDAO extends HibernatePersistentObjectDAO<User> {

	public UserDAO() {
		super(User.class);
	}
}
