// Stand-in of the host platform: see the README.
package com.belrorel.core;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the persistent entities: an identifier, the tenant and the deleted flag.
 */
@MappedSuperclass
public abstract class PersistentObject {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	private long tenantId = 1;

	private int deleted = 0;

	public long getId() {
		return id;
	}

	public long getTenantId() {
		return tenantId;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
}
