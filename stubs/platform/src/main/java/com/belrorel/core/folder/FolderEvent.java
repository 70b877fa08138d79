// Stand-in of the host platform: see the README.
package com.belrorel.core.folder;

public enum FolderEvent {
	SUBSCRIBED("event.folder.subscribed");

	private final String code;

	private FolderEvent(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
