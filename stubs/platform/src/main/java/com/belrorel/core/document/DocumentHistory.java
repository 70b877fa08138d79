// Stand-in of the host platform: see the README.
package com.belrorel.core.document;

import com.belrorel.core.History;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ld_history")
public class DocumentHistory extends History {
}
