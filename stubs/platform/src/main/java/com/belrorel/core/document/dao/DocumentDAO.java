// Stand-in of the host platform: see the README.
package com.belrorel.core.document.dao;

import com.belrorel.core.HibernatePersistentObjectDAO;
import com.belrorel.core.PersistenceException;
import com.belrorel.core.document.Document;
import com.belrorel.core.document.DocumentHistory;
import com.belrorel.core.folder.FolderDAO;

import java.util.Date;

public class DocumentDAO extends HibernatePersistentObjectDAO<Document> {

	private FolderDAO folderDao;

	private DocumentHistoryDAO documentHistoryDao;

	public DocumentDAO() {
		super(Document.class);
	}

	public void setFolderDao(FolderDAO folderDao) {
		this.folderDao = folderDao;
	}

	public void setDocumentHistoryDao(DocumentHistoryDAO documentHistoryDao) {
		this.documentHistoryDao = documentHistoryDao;
	}

	/**
	 * Fills the history from the document (ids, file name, path, tenant, and the date when it has
	 * none), then stores it.
	 */
	public void saveDocumentHistory(Document document, DocumentHistory history) throws PersistenceException {
		history.setDocId(document.getId());
		history.setFolderId(document.getFolder().getId());
		history.setFilename(document.getFileName());
		history.setPath(folderDao.computePathExtended(document.getFolder().getId()));
		history.setTenantId(document.getTenantId());
		if (history.getDate() == null)
			history.setDate(new Date());
		documentHistoryDao.store(history);
	}
}
