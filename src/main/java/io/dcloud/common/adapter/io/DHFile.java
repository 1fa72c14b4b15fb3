package io.dcloud.common.adapter.io;

import java.io.File;

/**
 * File operations of the runtime.
 */
public class DHFile {

	/** Deletes a file, or a folder with everything in it; false if something stayed. */
	public static boolean delete(String path) {
		File file = new File(path);
		// null for a plain file or an unreadable folder. Children go first, because only an empty
		// folder can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child.getPath());
			}
		}
		// Results of the children are ignored. This fails if any of them stayed.
		return file.delete();
	}
}
