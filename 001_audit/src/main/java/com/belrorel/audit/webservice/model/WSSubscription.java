/*
 * Flattens a Subscription into plain fields for SOAP through fromSubscription, turning its
 * creation date into the created string. JAXB uses the fields directly, so userId, folderOption
 * and the other fields without getters are still sent.
 */
package com.belrorel.audit.webservice.model;

import com.belrorel.audit.Subscription;
import com.belrorel.webservice.model.WSUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A subscription as the SOAP service gives it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WSSubscription {

	private long id;

	private long objectId;

	private long userId;

	private String type;

	private String name;

	/**
	 * Same form as in Subscription: ",code,code,", or null when every event is wanted.
	 */
	private String events;

	private int folderOption;

	private String created;

	private String fileType;

	private String color;

	public static WSSubscription fromSubscription(Subscription subscription) {
		WSSubscription ws = new WSSubscription();
		ws.id = subscription.getId();
		ws.objectId = subscription.getObjectId();
		ws.userId = subscription.getUserId();
		ws.type = subscription.getType();
		ws.name = subscription.getName();
		ws.events = subscription.getEvents();
		// 0 is the folder alone and 1 the folder with its subfolders, matching the Subscription
		// constants.
		ws.folderOption = subscription.getFolderOption();
		ws.created = WSUtil.convertDateToString(subscription.getCreation());
		ws.fileType = subscription.getFileType();
		ws.color = subscription.getColor();
		return ws;
	}

	public long getId() {
		return id;
	}

	public long getObjectId() {
		return objectId;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getEvents() {
		return events;
	}
}
