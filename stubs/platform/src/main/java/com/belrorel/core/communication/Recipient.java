// Stand-in of the host platform: see the README.
package com.belrorel.core.communication;

import javax.persistence.Embeddable;

/**
 * A recipient of a message: type 0 for the system's inbox, 1 for e-mail.
 */
@Embeddable
public class Recipient {

	private String name;

	private String address;

	private int type;

	private String mode;

	private int read;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
