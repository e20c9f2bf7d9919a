package com.weltazo.exercisex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XZip {
	/**
	 * Writes every entry of the zip stream under outPathString, creating folders as needed.
	 */
	public static void UnZipFolder(InputStream zipStream, String outPathString) throws IOException {
		ZipInputStream inZip = new ZipInputStream(zipStream);
		try {
			ZipEntry zipEntry;
			byte[] buffer = new byte[8192];
			while ((zipEntry = inZip.getNextEntry()) != null) {
				File file = new File(outPathString, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			inZip.close();
		}
	}
}
