// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The replacement's data files: stubs/server/data, on the test classpath as resources under /server/.
 * Text files start with a line saying what they are; "#" lines and blank lines are comments.
 */
final class DataFiles {
	private DataFiles() {
	}

	/** The raw bytes of a data file, or null when there is none. */
	static byte[] bytes(String name) {
		try (InputStream in = FreightServer.class.getResourceAsStream("/server/" + name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The lines of a UTF-8 text data file, without comment ("#") and blank lines. */
	static List<String> lines(String name) {
		List<String> lines = new ArrayList<>();
		for (String line : text(name).split("\r?\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** A UTF-8 properties data file. */
	static Properties properties(String name) {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(text(name)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}

	private static String text(String name) {
		byte[] bytes = bytes(name);
		if (bytes == null) {
			throw new IllegalStateException("missing data file /server/" + name + " (stubs/server/data on the test classpath)");
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
