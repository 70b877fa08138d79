/*
 * Carries one document or folder history entry over SOAP. fromHistory copies every field of a
 * History and turns its date into the string form. JAXB reads and writes the private fields
 * directly, so fields without a getter or setter still travel.
 */
package com.belrorel.audit.webservice.model;

import com.belrorel.core.History;
import com.belrorel.webservice.model.WSUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A history of a document or folder as the SOAP service gives and takes it; the date is
 * 'yyyy-MM-dd HH:mm:ss.SSS'. Histories sort newest first.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WSHistory implements Comparable<WSHistory> {

	private long id;

	/**
	 * Boxed, so an absent id stays null instead of becoming 0.
	 */
	private Long docId;

	private Long folderId;

	private Long userId;

	private String username;

	/**
	 * Kept as a string. Its fixed-width fields, most significant first, make string order the same
	 * as time order.
	 */
	private String date;

	private String event;

	private String comment;

	private String reason;

	private String path;

	private String pathOld;

	private String filename;

	private String filenameOld;

	private Long fileSize;

	private String version;

	private String fileVersion;

	private String color;

	public static WSHistory fromHistory(History history) {
		WSHistory ws = new WSHistory();
		ws.id = history.getId();
		ws.docId = history.getDocId();
		ws.folderId = history.getFolderId();
		ws.userId = history.getUserId();
		ws.username = history.getUsername();
		ws.date = WSUtil.convertDateToString(history.getDate());
		ws.event = history.getEvent();
		ws.comment = history.getComment();
		ws.reason = history.getReason();
		ws.path = history.getPath();
		ws.pathOld = history.getPathOld();
		ws.filename = history.getFilename();
		ws.filenameOld = history.getFilenameOld();
		ws.fileSize = history.getFileSize();
		ws.version = history.getVersion();
		ws.fileVersion = history.getFileVersion();
		ws.color = history.getColor();
		return ws;
	}

	@Override
	public int compareTo(WSHistory other) {
		// The arguments are swapped, so a later date compares lower and sorts first; two entries
		// with the same date string compare equal.
		return other.date.compareTo(date);
	}

	public long getId() {
		return id;
	}

	public Long getDocId() {
		return docId;
	}

	/**
	 * Only docId, date, event and comment have setters; the tests fill exactly these before asking
	 * the service to save an entry.
	 */
	public void setDocId(Long docId) {
		this.docId = docId;
	}

	public Long getFolderId() {
		return folderId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getReason() {
		return reason;
	}

	public String getPath() {
		return path;
	}

	public String getPathOld() {
		return pathOld;
	}

	public String getFilename() {
		return filename;
	}

	public String getFilenameOld() {
		return filenameOld;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public String getVersion() {
		return version;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public String getColor() {
		return color;
	}
}
