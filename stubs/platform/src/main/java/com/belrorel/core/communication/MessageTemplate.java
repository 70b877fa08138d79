// Stand-in of the host platform: see the README.
package com.belrorel.core.communication;

import com.belrorel.core.PersistentObject;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * A template of messages, in a language; ${key} in its subject and body stands for the value of
 * the key in the dictionary.
 */
@Entity
public class MessageTemplate extends PersistentObject {

	private String name;

	private String language;

	private String subject;

	@Column(length = 100000)
	private String body;

	public String getFormattedSubject(Map<String, Object> dictionary) {
		return format(subject, dictionary);
	}

	public String getFormattedBody(Map<String, Object> dictionary) {
		return format(body, dictionary);
	}

	private static String format(String text, Map<String, Object> dictionary) {
		for (Map.Entry<String, Object> entry : dictionary.entrySet())
			text = text.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		return text;
	}
}
