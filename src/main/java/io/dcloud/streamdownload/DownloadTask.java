/*
 * Downloads one URL to a local file, resuming from a partial ".download" file whose byte count is
 * kept in a DownloadDao record. run first checks whether the launch page is loading and, if so,
 * puts the task back in DownloadTaskManager. Otherwise it calls download and maps the integer
 * result to a listener callback, a retry on a changed host, or a re-run after a redirect. download
 * writes into the temp file, saves progress after every chunk, then renames the temp file onto the
 * target path. The url field is shared state: a redirect or host change rewrites it before run
 * calls itself again.
 */
package io.dcloud.streamdownload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.dcloud.appstream.db.DownloadDao;
import io.dcloud.appstream.db.DownloadInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.NetTool;
import io.dcloud.common.util.TestUtil;
import io.dcloud.streamdownload.utils.DownloadLogger;
import io.dcloud.streamdownload.utils.NetworkUtils;
import io.dcloud.streamdownload.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask implements Runnable {

	protected String url;
	private final String tag="FileDownloadTask";
	protected String filePath;
	protected String name;
	/*
	 * true: download to a time-stamped path, then replace the file at filePath
	 */
	protected boolean replaceExisting;
	protected int status;
	protected DownloadCallback listener;
	/**
	 * Set to UNFINISHED_EXECUTING when run starts download, then to FINISHED_SUCCESS or
	 * FINISHED_FAIL. A deferred task keeps its previous value.
	 */
	protected TaskState state=TaskState.UNFINISHED_UNBEGIN;
	protected Context context;
	protected String trackPoint;
	protected boolean trackEnabled;

	/**
	 * Records a timing point only when tracking is on and a point name was given.
	 */
	private void reportPoint(){
		if (trackEnabled && !TextUtils.isEmpty(trackPoint)) {
			TestUtil.PointTimeExt.point(trackPoint);
		}
	}

	public DownloadTask(Context context, String url, String filePath, int status, String name, boolean replaceExisting, DownloadCallback callback, String trackPoint, boolean trackEnabled){
		this.context=context;
		this.url=url;
		if(filePath.startsWith("file://")){
			filePath=filePath.substring(7);

		}
		this.filePath=filePath;
		this.status=status;
		this.name=name;
		this.replaceExisting = replaceExisting;
		this.listener=callback;
		this.trackPoint=trackPoint;
		this.trackEnabled=trackEnabled;
	}

	public String getUrl(){
		return url;
	}

	public int getStatus(){
		return status;
	}

	public void setStatus(int status){
		this.status=status;
	}

	@Override
	public void run(){
		// The task has already been requeued by deferIfLaunching, so returning here leaves it to
		// run later.
		if(!deferIfLaunching()){
			return;
		}
		reportPoint();
		state=TaskState.UNFINISHED_EXECUTING;
		int result=download();

		this.removeFromQueue();
		// Result 0 means downloaded and renamed, and 1 means a non-empty file was already at the
		// target. Both are reported with code 1, and the raw result is passed as the last
		// argument.
		if(result==0||result==1){
			state=TaskState.FINISHED_SUCCESS;
			if(listener!=null){
				listener.onFinished(url, filePath, name, 1,result);
			}
			return;
		}else if(result==7||
				result==8||
				result==21){
			// connect/socket timeout or unknown host: retry on the alternative host
			if(StringConst.canChangeHost(url)){
				url=StringConst.changeHost(url);
				run();
				return;
			}
		}else if(302==result){
			// download has already stored the Location header in url, so this run requests the
			// redirect target.
			run();
			return;
		}
		Logger.d(tag, "receive other error!!!status>>>" + result + ";url=" + url);
		state=TaskState.FINISHED_FAIL;
		if(listener!=null){
			// Result 5 (a 404) is reported as 3, and every other failure as 2.
			listener.onFinished(url, filePath, name, result==5?3:2,result);
		}
	}

	protected void removeFromQueue(){
		DownloadTaskManager.getInstance().removeAll();
		DownloadTaskManager.getInstance().remove(this);
	}
    /**
     * Returns false after removing and re-adding this task to the manager while the launch page is
     * loading, and true otherwise.
     */
    protected boolean deferIfLaunching() {
        if (BaseInfo.isLoadingLaunchePage()) {
            DownloadTaskManager.getInstance().remove(this);
            DownloadTaskManager.getInstance().add(this);
            return false;
        }
        return true;
    }

	/**
	 * Returns a result code instead of throwing. The early checks give 4 (storage missing or not
	 * writable), 1 (output already present), 20 (no network) or 9 (not enough storage). HTTP
	 * outcomes give 5, 2 or 302, file failures give 13 or 12, and exceptions map by type to 21, 3,
	 * 16, 7, 8, 10 or 6.
	 */
	protected int download() {

		DownloadLogger.log("Download task begin : " +url);

		if (!StorageUtils.isSDCardPresent() || !StorageUtils.isSdCardWrittenable()) {
			DownloadLogger.log("sdcard error.");
			return 4;
		}

		String actualFilePath;

		// A path such as "/a/b.zip" becomes "/a/b.zip" followed by the current millis. Each call
		// therefore gets a new path, and progress stored under an earlier temp path is not found.
		if(replaceExisting){
			actualFilePath = filePath + System.currentTimeMillis();
		}else{
			actualFilePath=filePath;
		}

		File outputFile = new File(actualFilePath);
		// A zero-length file at the path does not count, so it gets downloaded over.
		if (outputFile.exists() && outputFile.length() != 0) {
			DownloadLogger.log("Output file already exists. Skipping download."+url);
			return 1;
		}

		if(!NetworkUtils.isNetworkAvailable(context)){
			DownloadLogger.log("network error."+url);
			return 20;
		}

		if(!StorageUtils.checkAvailableStorage()){
			DownloadLogger.log("ERROR --- SD卡内存空间不足10M"+url);
			return 9;
		}

		InputStream in=null;
		// The temp path is the key of the progress record, so a resume happens only when the same
		// actualFilePath is computed again.
		String tempFilePath = actualFilePath + ".download";
		DownloadDao dbServer = DownloadDao.getInstance(context);
		dbServer.open();
		DownloadInfo info=null;
		File tempFile=null;
		boolean isHistrory = false;
		try {
			info = dbServer.getInfo(tempFilePath);
			if (info != null && info.getDownloaded() > 0) {
				isHistrory = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		RandomAccessFile outStream = null;
		if (isHistrory) {
			try {
				tempFile = new File(tempFilePath);
				// The record is dropped and the download starts fresh when the temp file is
				// missing or empty, or the saved count exceeds the total. A total of -1 from an
				// unknown length always triggers this. "rws" makes each write go synchronously to
				// storage.
				if (!tempFile.exists() || tempFile.length() == 0 || info.getDownloaded()>info.getTotal()) {
					dbServer.delete(info);
					isHistrory=false;
					tempFile.delete();
				} else {
					outStream = new RandomAccessFile(tempFile, "rws");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		int bufferSize = 0;
		try {
			reportPoint();
			HttpURLConnection httpConnection = this.openConnection(this.url);
			int statusCode = 0;

			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			// Seeks to the saved count and requests the rest, so 4096 saved bytes give "Range:
			// bytes=4096-". If the seek throws, for example because no stream was opened, the
			// record is deleted and no Range header is sent.
			if (isHistrory) {

				try {
					// 设置开头位置
					outStream.seek(info.getDownloaded());
					// 设置断点续传的请求
					httpConnection.setRequestProperty("Range", "bytes=" + info.getDownloaded() + "-");
					Log.e(tag, "断点续传：bytes=" + info.getDownloaded() + "-" + info.getTotal()
					+"; url"+url);
				} catch (Exception e) {
					e.printStackTrace();
					dbServer.delete(info);
					isHistrory = false;
				}
			}
			statusCode = httpConnection.getResponseCode();
			reportPoint();
			// A resumed request may answer 206 or 200 and go on, or 302 and follow it; 404 ends as 5,
			// 416 restarts, and anything else ends as 2.
			if(isHistrory && statusCode != HttpStatus.SC_PARTIAL_CONTENT && statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_MOVED_TEMPORARILY){
				Log.e(tag, "断点 getStatusCode：" + statusCode);
				if(statusCode == HttpStatus.SC_NOT_FOUND){
					return 5;
				}
				if(statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE){
					//416 请求范围不符合要求
					try{
						tempFile.delete();
						// The recursive call finds the temp file missing, deletes the record and
						// downloads from the start.
						return download();
					}catch(Exception e){
						e.printStackTrace();
					}
				} else if (statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
					return 2;
				}
			}
			// A 302 with an empty Location header is not followed, and its body is written as
			// data.
			if(HttpStatus.SC_MOVED_TEMPORARILY==statusCode){
				String location=httpConnection.getHeaderField("Location");
				if(!TextUtils.isEmpty(location)){
					this.url=location;
					return 302;
				}
			}
			// A fresh download accepts 206 and 302 as well as 200.
			if(!isHistrory&&statusCode!=HttpStatus.SC_PARTIAL_CONTENT&&statusCode != HttpStatus.SC_OK&&statusCode != HttpStatus.SC_MOVED_TEMPORARILY){
				Log.e(tag, "getStatusCode：" + statusCode);
				DownloadLogger.log("FileDownloadTask#download : StatusCode is not 200, return error " +url);
				if(statusCode == HttpStatus.SC_NOT_FOUND){
					return 5;
				}
				return 2;
			}

			in = httpConnection.getInputStream();
			final String contentEncoding = httpConnection.getContentEncoding();
			// A gzip body is unpacked while reading, so the bytes written and counted are
			// decompressed bytes. The stored total, however, comes from Content-Length.
			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(new BufferedInputStream(in));
			}
			int length = httpConnection.getContentLength();
			if (!isHistrory) {
				info = new DownloadInfo();
				info.setDownloaded(0);
				info.setTotal(length);
				info.setPath(tempFilePath);
				dbServer.add(info);
				try {
					tempFile = new File(tempFilePath);
					if (!tempFile.getParentFile().exists()) {
						try{
							if(!BaseInfo.isForQihooHelper(context)){
								context.getExternalCacheDir();
							}
						}catch(Exception e){

						}
						tempFile.getParentFile().mkdirs();
					}
					// createNewFile returns false when the file already exists; the file is then
					// opened anyway after a 5 ms pause, and emptied, as no progress of it is kept.
					if (tempFile.createNewFile()) {
						outStream = new RandomAccessFile(tempFile, "rws");
					} else {
						Logger.d("createNewFile false wait 5ms ");
						tempFile.createNewFile();
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
						}
						outStream = new RandomAccessFile(tempFile, "rws");
						outStream.setLength(0);
					}
				} catch (FileNotFoundException e) {
					try {
						Logger.d("FileNotFoundException createNewFile false wait 5ms ");
						tempFile.createNewFile();
						try {
							Thread.sleep(5);
						} catch (InterruptedException e1) {
						}
						outStream = new RandomAccessFile(tempFile, "rws");
					} catch (FileNotFoundException e1) {
						Logger.d("FileNotFoundException "+"文件创建失败"+e1.getMessage());
						return 13;
					}
				}
			}

			// Sizes the read buffer. A zero or unknown length gives 102400 bytes, and larger
			// lengths are capped there, so a 5000-byte body uses a 5000-byte buffer.
			if (length == 0|| length == -1) {
				length =102400;
			}
			length = Math.min(102400, length);//每次读长度最大为 100kb

			bufferSize = length;
			final byte[] buffer = new byte[length];
			// Progress starts from the saved count, or 0 for a fresh download, and is stored after
			// every read. An interrupted run therefore resumes after the last chunk written.
			int count = 0, progress = info.getDownloaded();
			while ((count = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, count);
				progress += count;
				dbServer.updateProgress(tempFilePath, progress);
			}
			// The record is removed before the rename, so a failed rename leaves no resume point.
			dbServer.delete(info);
			reportPoint();
			// With replaceExisting, the old target is deleted and outputFile is pointed at
			// filePath, so the rename goes to the real path rather than the timestamped one.
			if (replaceExisting) {
				try {
					outputFile = new File(filePath);
					outputFile.delete();
				} catch (Exception e) {
				}
			}
			if (tempFile.renameTo(outputFile)) {
				DownloadLogger.log("Download task success : " +url);
				reportPoint();
				return 0;
			} else {
				// A failed rename still counts as success when a file of equal length is at the
				// target. Otherwise, after a 10 ms pause, the target is deleted and the rename is
				// tried once more, giving 12 if it fails again.
				if(outputFile.exists() ){

					if(outputFile.length()== tempFile.length()){
						DownloadLogger.log("Download task success : " +url);
						//对比文件大小
						return 0;
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(outputFile.exists()){
					outputFile.delete();
				}
				if (!tempFile.renameTo(outputFile)) {
					Logger.d("FileNotFoundException "+"文件重命名 错误");
					return 12;//rename错误
				} else {
					DownloadLogger.log("Download task success : " +url);
					reportPoint();
					return 0;
				}
			}
		} catch (UnknownHostException e) {
			DownloadLogger.log("Download fail : illegal url : " + e.getMessage()+";"+ url+",3");
			e.printStackTrace();
			return 21;//url错误
		} catch (IllegalArgumentException e) {
			DownloadLogger.log("Download fail : illegal url : " + e.getMessage()+";"+ url+",3");
			e.printStackTrace();
			return 3;//url错误
		} catch (SocketException e) {
			DownloadLogger.log("Download fail : SocketException : " + e.getMessage()+";"+ url+",3");
			e.printStackTrace();
			return 16;
		} catch (ConnectTimeoutException e) {
			DownloadLogger.log("Download fail : ConnectTimeoutException : " + e.getMessage()+";"+ url+",7");
			e.printStackTrace();
			return 7;//连接出错下载
		} catch (SocketTimeoutException e) {
			DownloadLogger.log("Download fail : SocketTimeoutException : " + e.getMessage()+";"+bufferSize +url+",8");
			e.printStackTrace();
			return 8;//超时下载
		} catch (IOException e) {
			DownloadLogger.log("Download fail : IOException : " + e.getMessage()+e.toString() +url+",路径="+tempFilePath+"错误号="+10);
			e.printStackTrace();
			return 10;//IO异常
		} catch (Exception e) {
			DownloadLogger.log("Download fail : Exception 未知错误 : " + e.getMessage()+url+",6");
			e.printStackTrace();
			return 6;
		}finally{
			try {
				if(outStream!=null){
					outStream.close();
				}
				if (in != null) {
					in.close();
				}
				if(dbServer!=null){
					dbServer.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Passes 10000 to NetTool as a timeout. A malformed URL or a failed connection gives null,
	 * which makes download throw at setRequestProperty and end with result 6.
	 */
	public HttpURLConnection openConnection(final String url){
		try {
			return NetTool.createConnection(new URL(url), "GET", 10000, true, false);
		} catch (Exception e) {
		}
		return null;
	}

	public enum TaskState {FINISHED_SUCCESS,FINISHED_FAIL,UNFINISHED_UNBEGIN,UNFINISHED_EXECUTING}

	/**
	 * A new listener is used only for callbacks that run has not yet made.
	 */
	public void setListener(DownloadCallback listener){
		this.listener=listener;
	}



}
