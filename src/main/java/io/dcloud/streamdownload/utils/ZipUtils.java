/*
 * Extracts every entry of a zip archive into a destination folder, creating folders on the way.
 * The archive is closed in a finally block, so it is released even when an entry fails to extract.
 */
package io.dcloud.streamdownload.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip files.
 */
public class ZipUtils {

	/** Unpacks zip into destDir (a folder path ending with "/"); a file that is no zip throws ZipException. */
	public static void unzip(File zip, String destDir) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// The entry name is appended to destDir, not joined to it, so destDir must end
				// with a separator: "out" plus "a/b.txt" gives "outa/b.txt".
				File file = new File(destDir + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry can come before its folder's entry, or have no folder entry at all,
				// so the parent folders are made here.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			}
		} finally {
			zipFile.close();
		}
	}
}
