package io.dcloud.appstream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * The catalogue in memory: the store's list, in order, and the installed apps, ordered by their
 * sortindex (apps without one last). The launcher and worker threads share it.
 */
public class AppListStore {
	private final LinkedHashMap<String, AppInfo> list = new LinkedHashMap<String, AppInfo>();
	private final ArrayList<AppInfo> installed = new ArrayList<AppInfo>();
	private int totalSize;

	/**
	 * Sorts numerically: "3" comes before "10". Collections.sort is stable, so equal keys keep the
	 * order they were added in.
	 */
	private static final Comparator<AppInfo> BY_SORT_INDEX = new Comparator<AppInfo>() {
		public int compare(AppInfo a, AppInfo b) {
			return Long.compare(sortKey(a), sortKey(b));
		}
	};

	private static long sortKey(AppInfo info) {
		try {
			return Long.parseLong(info.sortindex);
		} catch (NumberFormatException e) {
			// A null, empty or non-numeric sortindex sorts last.
			return Long.MAX_VALUE;
		}
	}

	public synchronized AppInfo getAppInfo(String appid) {
		return list.get(appid);
	}

	public synchronized AppInfo getInstalledApp(String appid) {
		for (AppInfo info : installed) {
			if (info.appid != null && info.appid.equals(appid)) {
				return info;
			}
		}
		return null;
	}

	public synchronized ArrayList<AppInfo> getInstalledList() {
		// Hands out a copy, so callers can iterate it without holding the lock.
		return new ArrayList<AppInfo>(installed);
	}

	public synchronized void removeInstalled(String appid) {
		// Does nothing when appid is not installed, because remove(null) finds nothing.
		installed.remove(getInstalledApp(appid));
	}

	/** Adds or replaces appid's record (how: "install" or "read", both kept alike) and re-sorts. */
	public synchronized void putInstalled(String appid, AppInfo info, String how) {
		if (info == null) {
			return;
		}
		// Removing first keeps at most one record per appid.
		removeInstalled(appid);
		installed.add(info);
		Collections.sort(installed, BY_SORT_INDEX);
	}

	public synchronized int getTotalSize() {
		return totalSize;
	}

	public synchronized void setTotalSize(int size) {
		totalSize = size;
	}

	public synchronized int getListCount() {
		return list.size();
	}

	/** The list's app at index, or null past its end. */
	public synchronized AppInfo getAppAt(int index) {
		// Copies every value on each call. A negative index still throws.
		return index < list.size() ? new ArrayList<AppInfo>(list.values()).get(index) : null;
	}

	public synchronized int getInstalledCount() {
		return installed.size();
	}

	public synchronized AppInfo getInstalledAt(int index) {
		// Unlike getAppAt, this throws past the end.
		return installed.get(index);
	}

	public synchronized void clearList() {
		list.clear();
	}

	public synchronized void putApp(String appid, AppInfo info) {
		list.put(appid, info);
	}
}
