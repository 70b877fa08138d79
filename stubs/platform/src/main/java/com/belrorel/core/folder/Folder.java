// Stand-in of the host platform: see the README.
package com.belrorel.core.folder;

import com.belrorel.core.PersistentObject;

import javax.persistence.Entity;

/**
 * A folder; the root is its own parent.
 */
@Entity
public class Folder extends PersistentObject {

	private String name;

	private long parentId;

	private String path;

	private String color;

	/**
	 * The folder this one is an alias of.
	 */
	private Long foldRef;

	/**
	 * Names of the groups whose members may read the folder, comma separated.
	 */
	private String readers;

	public String getName() {
		return name;
	}

	public long getParentId() {
		return parentId;
	}

	public String getColor() {
		return color;
	}

	public Long getFoldRef() {
		return foldRef;
	}

	public String getReaders() {
		return readers;
	}
}
