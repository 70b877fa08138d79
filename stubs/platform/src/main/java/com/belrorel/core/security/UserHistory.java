// Stand-in of the host platform: see the README.
package com.belrorel.core.security;

import com.belrorel.core.History;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ld_user_history")
public class UserHistory extends History {
}
