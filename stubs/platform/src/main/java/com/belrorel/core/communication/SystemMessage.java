// Stand-in of the host platform: see the README.
package com.belrorel.core.communication;

import com.belrorel.core.PersistentObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;

/**
 * A message: type 0 for the system's inbox, 1 for e-mail.
 */
@Entity
public class SystemMessage extends PersistentObject {

	private String author;

	private String subject;

	@Column(length = 100000)
	private String messageText;

	private Date sentDate;

	private int type;

	private int html;

	private boolean notify;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "ld_recipient", joinColumns = @JoinColumn(name = "ld_messageid"))
	private Set<Recipient> recipients = new HashSet<Recipient>();

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHtml() {
		return html;
	}

	public void setHtml(int html) {
		this.html = html;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public Set<Recipient> getRecipients() {
		return recipients;
	}

	/**
	 * The recipient of the given name, or null.
	 */
	public Recipient getRecipient(String name) {
		return recipients.stream().filter(recipient -> name.equals(recipient.getName())).findFirst().orElse(null);
	}

	public boolean wasReadBy(String name) {
		Recipient recipient = getRecipient(name);
		return recipient != null && recipient.getRead() == 1;
	}
}
