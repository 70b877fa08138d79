// Stand-in of the host platform: see the README.
package com.belrorel.core.security;

import com.belrorel.core.PersistentObject;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;

@Entity
public class Group extends PersistentObject {

	private String name;

	@ManyToMany(mappedBy = "groups", fetch = FetchType.EAGER)
	private Set<User> users = new HashSet<User>();

	public String getName() {
		return name;
	}

	public Set<User> getUsers() {
		return users;
	}
}
