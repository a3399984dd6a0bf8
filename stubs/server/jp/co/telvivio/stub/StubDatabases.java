package jp.co.telvivio.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Part of the stand-in server (test scope): builds a SQLite database file, as the conference server would serve
 * it, from SQL files (the schema in src/main/sql, then the rows in stubs/data) with sqlite-jdbc.
 */
public class StubDatabases {

	/** Writes target anew from the statements of the files, in order. */
	public static void build(File target, File... sqlFiles) throws IOException, SQLException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		Files.deleteIfExists(target.toPath());
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + target.getPath());
				Statement statement = connection.createStatement()) {
			connection.setAutoCommit(false);
			for (File file : sqlFiles) {
				statement.executeUpdate(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
			connection.commit();
		}
	}
}
