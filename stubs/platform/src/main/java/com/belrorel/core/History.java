// Stand-in of the host platform: see the README.
package com.belrorel.core;

import com.belrorel.core.security.Session;
import com.belrorel.core.security.User;

import java.util.Date;

import javax.persistence.MappedSuperclass;

/**
 * An event that happened to a document, folder or user.
 */
@MappedSuperclass
public abstract class History extends PersistentObject {

	private Long docId;

	private Long folderId;

	private Long userId;

	private String username;

	private String sessionId;

	private Date date;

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

	private int notified = 0;

	private boolean notifyEvent;

	public Long getDocId() {
		return docId;
	}

	public void setDocId(Long docId) {
		this.docId = docId;
	}

	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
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

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathOld() {
		return pathOld;
	}

	public void setPathOld(String pathOld) {
		this.pathOld = pathOld;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilenameOld() {
		return filenameOld;
	}

	public void setFilenameOld(String filenameOld) {
		this.filenameOld = filenameOld;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setNotified(int notified) {
		this.notified = notified;
	}

	public void setNotifyEvent(boolean notifyEvent) {
		this.notifyEvent = notifyEvent;
	}

	public void setSession(Session session) {
		sessionId = session.getSid();
		userId = session.getUserId();
		username = session.getUsername();
	}

	public void setUser(User user) {
		userId = user.getId();
		username = user.getUsername();
	}
}
