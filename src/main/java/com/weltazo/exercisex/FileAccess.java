package com.weltazo.exercisex;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public class FileAccess {
	private static final String CHARSET = "UTF-8";

	public static String readAllText(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * Replaces the file's content; only a path that cannot be opened is reported.
	 */
	public static void writeAllText(String path, String text) throws FileNotFoundException {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path),
				Charset.forName(CHARSET)));
		writer.print(text);
		writer.close();
	}
}
