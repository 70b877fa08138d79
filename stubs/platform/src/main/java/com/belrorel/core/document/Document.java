// Stand-in of the host platform: see the README.
package com.belrorel.core.document;

import com.belrorel.core.PersistentObject;
import com.belrorel.core.folder.Folder;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class Document extends PersistentObject {

	private String fileName;

	private String type;

	private String color;

	/**
	 * 1 when the document is published, 0 when only administrators may see it.
	 */
	private int published = 1;

	@ManyToOne
	private Folder folder;

	public String getFileName() {
		return fileName;
	}

	public String getType() {
		return type;
	}

	public String getColor() {
		return color;
	}

	public int getPublished() {
		return published;
	}

	public Folder getFolder() {
		return folder;
	}
}
