/*
 * Downloads one URL into a temporary sibling file, renames it onto the target path and reports the
 * outcome as an integer code. run drives the task. It asks deferIfLaunching whether to proceed,
 * calls download and retries once on a swapped host after timeouts or unresolved hosts. It then
 * removes the task from the queue and maps the code to a success, failure or not-found result for
 * the listener. download checks storage, network and free space first, then streams the HTTP body
 * (gunzipped when the response says gzip) into filePath plus ".download" before the rename. The
 * inherited state field moves from executing to finished success or finished fail.
 */
package io.dcloud.streamdownload;

import android.content.Context;
import android.util.Log;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.streamdownload.utils.DownloadLogger;
import io.dcloud.streamdownload.utils.NetworkUtils;
import io.dcloud.streamdownload.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Download task that writes the response to a temporary file and then renames it to the target path.
 */
public class StreamJsonDownloadTask extends DownloadTask {
    private final String TAG = "StreamJsonDownloadTask";

    /**
     * Passes every argument straight to DownloadTask; this class adds no fields of its own apart
     * from the log tag.
     */
    public StreamJsonDownloadTask(Context context, String url,
            String saveFile, int type, String tag, boolean replaceExisting, DownloadCallback downloadCallback, String trackPoint , boolean trackEnabled) {
        super(context, url, saveFile, type, tag, replaceExisting, downloadCallback, trackPoint, trackEnabled);
    }

    @Override
    public void run() {
        // When deferIfLaunching returns false, run exits here, leaving state untouched, the task
        // still queued and the listener uncalled.
        if(!deferIfLaunching()) {
            return;
        }
        state = TaskState.UNFINISHED_EXECUTING;
        int result = download();
        // Codes 7 and 8 come from the connect and socket timeout handlers and 21 from
        // UnknownHostException; only these get a second attempt, after url is replaced, so the
        // listener later receives the swapped URL. Example: the first attempt returns 8,
        // canChangeHost is true, the retry returns 0, and the task finishes as a success.
        if(result == 7 || result == 8 || result == 21) {
            //连接超时或域名无法解析时，换用新域名后重新下载
            if(StringConst.canChangeHost(url)) {
                url = StringConst.changeHost(url);
                result = download();
            }
        }
        // Runs on both outcomes, always before the listener is called.
        removeFromQueue();

        int resultCode;
        // 0 means freshly downloaded and renamed, 1 means the existing file already matched
        // Content-Length; both report resultCode 1, and the raw code travels as the last argument.
        if (result == 0 || result == 1) {
            state = TaskState.FINISHED_SUCCESS;
            resultCode = 1;
            if(null != listener) {
                listener.onFinished(url, filePath, name, resultCode, result);
            }
        } else {
            Logger.d(TAG, "receive other error!!!status>>>"  + result + ";url=" + url);
            state = TaskState.FINISHED_FAIL;
            resultCode = 2;
            // A 404 makes download return 5, which maps to resultCode 3; every other failure code,
            // such as 10 for an IOException, maps to 2.
            if(result == 5) {
                resultCode = 3;
            }
            if(null != listener) {
                listener.onFinished(url, filePath, name, resultCode, result);
            }
        }

    }

    /**
     * Downloads a file 
     * 
     * @return The final result of the download operation.
     */
    @Override
    protected int download() {
        DownloadLogger.log(TAG + "--Download task begin : " + this.url);
        InputStream input = null;
        // Declared outside the try so the finally block can close whichever streams were opened,
        // including on the early return of 1.
        OutputStream output = null;

        // These preflight checks return before any connection is opened: 4 for missing or
        // unwritable external storage, 20 for no network, 9 when checkAvailableStorage fails.
        if (!StorageUtils.isSDCardPresent() || !StorageUtils.isSdCardWrittenable()) {
            DownloadLogger.log(TAG + "--sdcard error.");
            return 4;
        }

        // Example: filePath "/sdcard/app/a.json" is written as "/sdcard/app/a.json.download", so a
        // partly written body never sits at the target path.
        String tmpPath = this.filePath + ".download";
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            DownloadLogger.log(TAG + "--network error." + url);
            return 20;
        }
        // 判断sd卡是否大于10M
        if (!StorageUtils.checkAvailableStorage()) {
            DownloadLogger.log(TAG + "--ERROR --- SD卡内存空间不足10M" + url);
            return 9;
        }
        // UnknownHostException, SocketException and both timeout types are IOException subclasses,
        // so their catch clauses must stay above the IOException one; otherwise they would return
        // 10 and run's host-swap retry for 7, 8 and 21 would never fire.
        try {

            HttpURLConnection connection = openConnection(url);
            connection.setRequestProperty("Connection", "Keep-Alive");
            int responseCode = connection.getResponseCode();
            // check HTTP response
            if (responseCode == 206 || responseCode == 200) {

                input = connection.getInputStream();
                // getContentLength returns -1 when the length is unknown, so in that case an
                // existing file can never match and is deleted instead.
                long fileLength = connection.getContentLength();

                String encoding = connection.getContentEncoding();
                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    input = new GZIPInputStream(new BufferedInputStream(input));
                }
                File saveFile = new File(this.filePath);
                // A saved file whose length equals Content-Length, for example 2048 and 2048,
                // counts as already downloaded and returns 1 without reading the body; otherwise
                // the old file is removed before the new body is written.
                if (saveFile.exists() && saveFile.length() == fileLength) {
                    // 文件存在直接返回存在的结果
                    return 1;
                } else if (saveFile.exists()) {
                    saveFile.delete();
                }
                try {
                    File tmpFile = new File(tmpPath);
                    //删除已存在的文件
                    if(tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    //创建文件
                    if(!tmpFile.getParentFile().exists()) {
                        try {
                            // The return value is discarded; the call is made so that Android
                            // creates the app's external cache directory, and it is skipped in the
                            // helper environment. Any exception is swallowed so mkdirs below still
                            // runs.
                            if (!BaseInfo.isForQihooHelper(context))
                                context.getExternalCacheDir();
                        } catch (Exception e) {
                            // 创建外置缓存目录出错时直接忽略
                        }
                        //创建缓存目录
                        tmpFile.getParentFile().mkdirs();
                    }
                    //创建文件
                    if(!tmpFile.createNewFile()) {
                        // createNewFile returns false when the file already exists; the second
                        // call's result is ignored, because FileOutputStream below creates the
                        // file if it is still absent.
                        Logger.d( "createNewFile false wait 5ms ");
                        tmpFile.createNewFile();
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e){}
                    }
                    output = new FileOutputStream(tmpFile);
                } catch (FileNotFoundException e) {
                    Logger.d( "FileNotFoundException createNewFile false wait 5ms ");
                    File tmpFile = new File(tmpPath);
                    tmpFile.createNewFile();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e1) {
                    }
                    try {
                        output = new FileOutputStream(tmpFile);
                    } catch (FileNotFoundException e1) {
                        Logger.d( "FileNotFoundException 文件创建失败" + e1.getMessage());
                        return 13;
                    }
                }
                // Copies in 4096-byte chunks until read returns -1; with gzip encoding the bytes
                // written are already decompressed.
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                //文件下载完成时，将下载的临时文件重命名
                File tmpFile = new File(tmpPath);
                // If renameTo fails but the target now exists with the temp file's length, the
                // download counts as done (0); otherwise it waits 10 ms, deletes any target and
                // renames once more, returning 12 if that also fails.
                if(!tmpFile.renameTo(saveFile)) {
                    if(saveFile.exists()){
                        if(saveFile.length() == tmpFile.length()){
                            DownloadLogger.log("Download task success : " + url);
                            return 0;
                        }
                    }
                    //重命名失败时稍等后重试
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(saveFile.exists()){
                        saveFile.delete();
                    }

                    if(!tmpFile.renameTo(saveFile)){
                        Logger.d( "FileNotFoundException 文件重命名 错误");
                        return 12;
                    }
                }
                DownloadLogger.log("Download task success : " + url);
                return 0;
            } else {
                Log.e(TAG, "getStatusCode：" + responseCode);
                DownloadLogger.log("FileDownloadTask#download : StatusCode is not 200"
                        + ", return error " + url);
                // Other statuses: 404 returns 5 (reported by run as resultCode 3), anything else
                // returns 2.
                if (responseCode == 404) {
                    return 5;
                }
                return 2;//HTTP错误
            }
        } catch (UnknownHostException ue) {

            DownloadLogger.log("Download fail : illegal url : " + ue.getMessage() + ";" + url
                    + ",3");
            ue.printStackTrace();

            return 21;
        } catch (IllegalArgumentException e) {
            DownloadLogger.log("Download fail : illegal url : " + e.getMessage() + ";" + url
                    + ",3");
            e.printStackTrace();
            // Returns 3, which run treats as an ordinary failure with resultCode 2 and no host
            // swap.
            return 3;
        } catch (SocketException e) {
            DownloadLogger.log("Download fail : SocketException : " + e.getMessage() + ";" + url
                    + ",3");
            e.printStackTrace();

            return 16;
        } catch (ConnectTimeoutException ce) {
            DownloadLogger.log("Download fail : ConnectTimeoutException : " + ce.getMessage() + ";"
                    + url + ",7");
            ce.printStackTrace();
            return 7;

        } catch (SocketTimeoutException se) {
            DownloadLogger.log("Download fail : SocketTimeoutException : " + se.getMessage() + ";"
                    + url + ",8");
            se.printStackTrace();
            return 8;
        } catch (IOException e) {

            DownloadLogger.log("Download fail : IOException : " + e.getMessage()
                    + e.toString() + url + ",路径=" + tmpPath + "错误号=10");
            e.printStackTrace();
            return 10;
        } catch (Exception e) {
            DownloadLogger.log("Download fail : Exception 未知错误 : " + e.getMessage() + url + ",6");
            e.printStackTrace();
            return 6;
        } finally {
            // Close errors are swallowed so they never replace the code already returned from the
            // try or catch.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {

            }
        }

    }
    
 }
