// Stand-in of the host platform: see the README.
package com.belrorel.core.folder;

import com.belrorel.core.History;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ld_folder_history")
public class FolderHistory extends History {
}
