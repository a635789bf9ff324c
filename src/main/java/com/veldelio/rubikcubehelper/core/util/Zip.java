/*
 * Extracts a zip archive entry by entry, copying each file through a 1 KB buffer and creating
 * folders as they are needed.
 */
package com.veldelio.rubikcubehelper.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {

	/**
	 * Unpacks zipFile into the folder outPathString, folders included.
	 */
	public static void UnZipFolder(String zipFile, String outPathString) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry entry;
		byte[] buf = new byte[1024];
		while ((entry = in.getNextEntry()) != null) {
			// The entry name is resolved against the output folder, so an entry "a/b.txt" lands in
			// outPathString/a/b.txt.
			File out = new File(outPathString, entry.getName());
			if (entry.isDirectory()) {
				out.mkdirs();
				continue;
			}
			// Parent folders are made here as well, because an archive may list a file before its
			// folder entry or without one.
			out.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(out);
			int len;
			// read returns -1 at the end of the current entry, so each copy stops at that file's
			// boundary.
			while ((len = in.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
		}
		in.close();
	}
}
