/*
 * A persistent record that ties a user to one folder or document, with the event codes the user
 * wants, the folder scope and display data such as name, color and file type.
 */
package com.belrorel.audit;

import com.belrorel.core.PersistentObject;

import java.util.Date;

import javax.persistence.Entity;

/**
 * A user's subscription to the events of a folder or a document.
 */
@Entity
public class Subscription extends PersistentObject {

	/**
	 * The two values the type field takes; the DAO queries compare type against them as plain
	 * strings.
	 */
	public static final String TYPE_FOLDER = "folder";

	public static final String TYPE_DOCUMENT = "document";

	/**
	 * Values of folderOption; a new subscription defaults to the folder alone.
	 */
	public static final int OPTION_FOLDER_FOLDERONLY = 0;

	public static final int OPTION_FOLDER_WITHSUBFOLDERS = 1;

	private long objectId;

	private long userId;

	private String username;

	private String type;

	/**
	 * Set when the object is built, so a stored subscription has its creation time unless
	 * setCreation replaces it.
	 */
	private Date creation = new Date();

	/**
	 * The codes of the events, as ",code,code,"; null for all the events.
	 */
	private String events;

	private String name;

	/**
	 * Also present on document subscriptions; findByObjectIdAndType filters on it only when it is
	 * given an option.
	 */
	private int folderOption = OPTION_FOLDER_FOLDERONLY;

	private String color;

	private String fileType;

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getCreation() {
		return creation;
	}

	public void setCreation(Date creation) {
		this.creation = creation;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFolderOption() {
		return folderOption;
	}

	public void setFolderOption(int folderOption) {
		this.folderOption = folderOption;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
