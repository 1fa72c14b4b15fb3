package io.dcloud.common.util;

import android.content.Context;

import io.dcloud.common.adapter.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept on disk under a key, one file per key in the app's files folder, so every process
 * of the app reads them.
 */
public class FileUtil {

	public static Object readData4Disk(Context context, String key) {
		File file = new File(context.getFilesDir(), key);
		if (!file.exists()) {
			return null;
		}
		// Any failure, such as a stored class that no longer matches, answers null just like a
		// missing file.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			Logger.e("FileUtil", "readData4Disk " + key + " " + e);
			return null;
		}
	}

	public static void saveData2Disk(Context context, Object data, String key) {
		// data and all it refers to must be Serializable; otherwise the error is only logged.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
			out.writeObject(data);
		} catch (Exception e) {
			Logger.e("FileUtil", "saveData2Disk " + key + " " + e);
		}
	}

	public static void deleteFile(Context context, String key) {
		// A missing file is not an error.
		new File(context.getFilesDir(), key).delete();
	}
}
