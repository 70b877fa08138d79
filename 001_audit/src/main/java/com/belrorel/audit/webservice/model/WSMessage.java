/*
 * A system message shaped for SOAP. JAXB serializes its fields directly, so author and messageText
 * travel even though they have no getters.
 */
package com.belrorel.audit.webservice.model;

import com.belrorel.core.communication.SystemMessage;
import com.belrorel.webservice.model.WSUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A message as the SOAP service gives it; read is 1 when its reader has read it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WSMessage {

	private long id;

	private String author;

	private String subject;

	private String messageText;

	private String sentDate;

	/**
	 * An int rather than a boolean; 0 means unread.
	 */
	private int read;

	public static WSMessage fromMessage(SystemMessage message) {
		// read is not set here and stays 0 until setRead changes it; sentDate becomes the WSUtil
		// string form.
		WSMessage ws = new WSMessage();
		ws.id = message.getId();
		ws.author = message.getAuthor();
		ws.subject = message.getSubject();
		ws.messageText = message.getMessageText();
		ws.sentDate = WSUtil.convertDateToString(message.getSentDate());
		return ws;
	}

	public long getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
