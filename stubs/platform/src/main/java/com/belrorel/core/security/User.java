// Stand-in of the host platform: see the README.
package com.belrorel.core.security;

import com.belrorel.core.PersistentObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity
public class User extends PersistentObject {

	private String username;

	private String fullName;

	private String email;

	private String language = "en";

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "ld_usergroup", joinColumns = @JoinColumn(name = "ld_userid"), inverseJoinColumns = @JoinColumn(name = "ld_groupid"))
	private Set<Group> groups = new HashSet<Group>();

	public String getUsername() {
		return username;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmail() {
		return email;
	}

	public Locale getLocale() {
		return new Locale(language);
	}

	public Set<Group> getGroups() {
		return groups;
	}

	public boolean isMemberOf(String groupName) {
		return groups.stream().anyMatch(group -> group.getName().equals(groupName));
	}
}
