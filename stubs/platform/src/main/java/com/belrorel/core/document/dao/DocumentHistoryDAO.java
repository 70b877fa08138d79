// Stand-in of the host platform: see the README.
package com.belrorel.core.document.dao;

import com.belrorel.core.HistoryDAO;
import com.belrorel.core.document.DocumentHistory;

import java.util.List;

public class DocumentHistoryDAO extends HistoryDAO<DocumentHistory> {

	public DocumentHistoryDAO() {
		super(DocumentHistory.class);
	}

	public List<DocumentHistory> findByDocId(long docId) {
		return findByWhere("_entity.deleted = 0 and _entity.docId = ?1 order by _entity.date desc", null, docId);
	}
}
