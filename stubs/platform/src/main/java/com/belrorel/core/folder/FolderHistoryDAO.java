// Stand-in of the host platform: see the README.
package com.belrorel.core.folder;

import com.belrorel.core.HistoryDAO;

public class FolderHistoryDAO extends HistoryDAO<FolderHistory> {

	public FolderHistoryDAO() {
		super(FolderHistory.class);
	}
}
