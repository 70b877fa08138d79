// Stand-in of the host platform: see the README.
package com.belrorel.core.security.dao;

import com.belrorel.core.HistoryDAO;
import com.belrorel.core.security.UserHistory;

public class UserHistoryDAO extends HistoryDAO<UserHistory> {

	public UserHistoryDAO() {
		super(UserHistory.class);
	}
}
