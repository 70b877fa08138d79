package com.belrorel.installer.update;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class PathCalculator {

	/**
	 * Fills ld_path for every non-deleted folder whose path is null, using the JDBC settings in
	 * the properties file args[0].
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException, ClassNotFoundException,
			SQLException {
		Properties config = new Properties();
		try (FileReader reader = new FileReader(args[0])) {
			config.load(reader);
		}
		Class.forName(config.getProperty("jdbc.driver"));

		long count = 0;
		long folderId;
		String name;

		// Open the connection
		Connection con = DriverManager.getConnection(config.getProperty("jdbc.url"),
				config.getProperty("jdbc.username"), config.getProperty("jdbc.password"));
		PreparedStatement update = con.prepareStatement("update ld_folder set ld_path=? where ld_id=?");
		Statement stmt = con.createStatement();
		ResultSet rs = stmt
				.executeQuery("select ld_id, ld_name, ld_parentid, ld_path from ld_folder where ld_deleted=0 and ld_path is null");
		while (rs.next()) {
			folderId = rs.getLong(1);
			name = rs.getString(2);
			long parentId = rs.getLong(3);

			String computedPath = computePath(folderId, parentId, name, con);

			update.setString(1, computedPath);
			update.setLong(2, folderId);
			count += update.executeUpdate();
		}
		update.close();
		stmt.close();
		con.close();
		System.out.println("Calculated " + count + " paths");
	}

	/**
	 * Computes the path of a folder. To do it the method looks for all the
	 * previous nodes.
	 * 
	 * @param folderId the ID of the folder
	 * @param parentId the ID of the parent
	 * @param name the name of the folder
	 * @param con The JDBC connection
	 * 
	 * @return the computed path
	 */
	private static String computePath(long folderId, long parentId, String name, Connection con) throws SQLException {
		// Load the parent chain
		PreparedStatement query = con
				.prepareStatement("select ld_id, ld_name, ld_parentid from ld_folder where ld_deleted=0 and ld_id = ?");

		// The path is built from folder IDs, not names; the root folder "/" contributes an empty
		// segment, so a child 5 of root 4 with parent 4 gives "/5" with the root prepended as "" +
		// "/" + "5".
		String path = "/".equals(name) ? "/" : folderId + "";

		// Walking stops at the root, named "/", or at a folder that is its own parent.
		while (folderId != parentId && !name.equals("/")) {
			query.setLong(1, parentId);
			ResultSet rs = query.executeQuery();
			// A missing or deleted parent ends the walk as a folder that is its own parent does.
			if (rs.next()) {
				folderId = rs.getLong(1);
				name = rs.getString(2);
				parentId = rs.getLong(3);

				String thisOne = name.equals("/") ? "" : folderId + "";
				path = thisOne + "/" + path;
			} else
				parentId = folderId;
			rs.close();
		}
		query.close();
		// Chains that stop at a self-parented folder without reaching "/" lack the leading slash.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return path;
	}
}
