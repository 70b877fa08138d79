// Stand-in of the host platform: see the README.
package com.belrorel.core.document;

public enum DocumentEvent {
	SUBSCRIBED("event.subscribed");

	private final String code;

	private DocumentEvent(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
