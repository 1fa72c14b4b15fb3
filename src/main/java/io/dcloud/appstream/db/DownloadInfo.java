package io.dcloud.appstream.db;

/**
 * Progress of one download, keyed by its temp file's path; total is -1 when unknown.
 */
public class DownloadInfo {
	private String path;
	private int downloaded;
	/**
	 * A new object has 0 for both fields, not -1, until they are set.
	 */
	private int total;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
