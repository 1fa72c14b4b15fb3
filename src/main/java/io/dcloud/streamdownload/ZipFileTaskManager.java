/*
 * Installs a streamed app package. downloadApp either reports an already unpacked app or queues a
 * download of its package to install.wgt through the DownloadTaskManager singleton. The callback
 * built for that task unzips the package into the path from getWWWFilePathByAppid, writes a
 * completion marker and broadcasts the outcome. On unzip errors it deletes the app directory and
 * the package and broadcasts failure. For one specific tag it also records a silent launch type
 * and creates a desktop shortcut, whose label comes from the app manifest and whose icon is loaded
 * through ImageLoader.
 */
package io.dcloud.streamdownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.dcloudimageloader.core.ImageLoader;
import com.nostra13.dcloudimageloader.core.assist.FailReason;
import com.nostra13.dcloudimageloader.core.assist.ImageLoadingListener;

import io.dcloud.common.adapter.io.UnicodeInputStream;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.MessageHandler;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.constant.DataInterface;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.ShortCutUtil;
import io.dcloud.streamdownload.utils.AppStreamUtils;
import io.dcloud.streamdownload.utils.AppidUtils;
import io.dcloud.streamdownload.utils.DownloadLogger;
import io.dcloud.streamdownload.utils.StorageUtils;
import io.dcloud.streamdownload.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipException;

import org.json.JSONObject;

public class ZipFileTaskManager {
    /**
     * Used for broadcasts, task scheduling, screen metrics and shortcut creation, and held for the
     * manager's whole lifetime.
     */
    private Context context;

    public ZipFileTaskManager(Context context) {
        this.context = context;
    }


    /**
     * Example: appid "abc" saves the package as getAppFilePathByAppid("abc") + "/install.wgt";
     * that same app directory is first checked for the completion marker, and if the check passes
     * the success broadcast goes out with result 1 and nothing is downloaded.
     */
    public void downloadApp(String appid, String appUrl, int type, String tag) {
        DownloadTaskManager.DownloadTaskInfo zipTask = new DownloadTaskManager.DownloadTaskInfo();
        zipTask.url = appUrl;
        zipTask.savePath = AppidUtils.getAppFilePathByAppid(appid)
                + "/install.wgt";
        zipTask.type = type;
        zipTask.tag = tag;
        zipTask.callback = createDownloadCallback(appid, tag);

        String appPath = AppidUtils.getWWWFilePathByAppid(appid);

        //检查文件夹中存在完成标识后，直接发送下载（unzip）成功的广播。否则执行下载行为
        if (StorageUtils.checkDirResourceComplete(AppidUtils.getAppFilePathByAppid(appid),
                appid)) {
            DownloadLogger.log("ZipFileTaskManager find zip dir complete flag. Don't schedule the task : " + appUrl);
            AppStreamUtils.sendDownloadFinishBroadcast(context, appUrl,
                    appPath, appid, tag,
                    1, 1);
        } else {
            DownloadTaskManager.getInstance().startTask(context, zipTask);
        }
    }

    /**
     * The task description carries only url and type; savePath, tag and callback are left unset.
     */
    public void cancelDownload(String url, int type) {
        DownloadTaskManager.DownloadTaskInfo zipTask = new DownloadTaskManager.DownloadTaskInfo();
        zipTask.url = url;
        zipTask.type = type;
        DownloadTaskManager.getInstance().cancelTask(zipTask);
    }

    private DownloadCallback createDownloadCallback(final String appid, final String tag) {
        return new DownloadCallback() {
            @Override
            public void onFinished(String url, String savePath, String tag, int result, int errCode) {
                DownloadLogger.log("ZipFileTaskManager#zip download finish callback");
                String appPath = AppidUtils.getWWWFilePathByAppid(appid);
                if (result != 1) {
                    AppStreamUtils.sendDownloadFinishBroadcast(context, url,
                            appPath, appid, tag,
                            1, result);
                } else {
                    File zipFile = new File(savePath);
                    File appDir = new File(appPath);
                    //执行解压动作
                    try {
                        // Extracts into the www path with a trailing slash appended.
                        ZipUtils.unzip(new File(savePath), appPath + "/");
                        // Only when the tag equals this literal exactly: under "pdr" the key appid
                        // + "LAUNCHTYPE" (for example "abcLAUNCHTYPE") is set to "silent", and a
                        // shortcut is requested with the name from readAppName, which runs after
                        // unzipping.
                        if ("StreamAppUpdataPreload ".equals(tag)){
                            SP.setBundleData("pdr", appid+ "LAUNCHTYPE", "silent");
                            createShortcutWithIcon(appid,readAppName(appid));
                        }
                    } catch (ZipException e) {
                        //解压缩出错以后，清除无用的数据
                        StorageUtils.delete(appDir);
                        // Both failure branches broadcast result 2 and return before the
                        // completion marker is written, so a later downloadApp call does not find
                        // it and schedules the download again.
                        zipFile.delete();
                        AppStreamUtils.sendDownloadFinishBroadcast(context, url, appPath, appid,
                                tag, 1, 2);
                        DownloadLogger.log("upzip error : ZipException");
                        return;
                    } catch (IOException e) {
                        //解压缩出错以后，清除无用的数据
                        StorageUtils.delete(appDir);
                        zipFile.delete();
                        AppStreamUtils.sendDownloadFinishBroadcast(context, url, appPath, appid,
                                tag, 1, 2);
                        DownloadLogger.log("upzip error : IOException");
                        return;
                    }

                    //解压缩成功之后，放入解压缩数据完成的标识文件
                    DownloadLogger.log("ZipFileTaskManager#callback unzip succeed and put a complete flag");
                    // Written only after a successful unzip and before the success broadcast, in
                    // the same directory downloadApp checks before scheduling.
                    StorageUtils.putDirResourceCompleteFile(AppidUtils.getAppFilePathByAppid(appid));
                    AppStreamUtils.sendDownloadFinishBroadcast(context, url,
                            appPath, appid, tag,
                            1, 1);

                }

            }
        };

    }

    public void createShortcutWithIcon(final String appid, final String name) {

        // The icon URL includes the screen width in pixels as a string, for example "1080" on a
        // display 1080 pixels wide.
        String iconUrl = DataInterface.getIconImageUrl(appid, context
                .getResources().getDisplayMetrics().widthPixels + "");
        // The image load is started inside execute of a message sent through MessageHandler with a
        // null argument.
        MessageHandler.sendMessage(new MessageHandler.IMessages() {

            @Override
            public void execute(Object obj) {

                ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        //仅在助手环境下添加快捷方式
                        if (BaseInfo.isForQihooHelper(context)) {
                            // Targets the activity by class name, passing empty params and a null
                            // extra.
                            createShortcut(context, appid, name, loadedImage, "io.dcloud.appstream.StreamAppListFakeActivity", "", null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Each failure whose URI allows a host change retries with the same
                        // listener, so a failed retry re-enters this check with the new URI.
                        if (StringConst.canChangeHost(imageUri)) {
                            String fallBackPath = StringConst.changeHost(imageUri);
                            ImageLoader.getInstance().loadImage(fallBackPath, this);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                });

            }
        }, null);

    }

    private void createShortcut(Context context, String appid, String name,
                                Bitmap icon, String activityClassName, String params, JSONObject extra) {
        // Does nothing when hasShortcut reports a shortcut with the same name, so repeated calls
        // do not add a second one.
        if (ShortCutUtil.hasShortcut(context, name)) {
            Logger.i("alread has shortcut.");
            return;
        }
        ShortCutUtil.createShortcutToDeskTop(context, appid, name,
                icon, activityClassName, extra, true);
    }

    /**
     * Falls back to the appid: an IOException while reading the manifest or any failure while
     * parsing it leaves name unchanged.
     */
    private String readAppName(String appid){
        String name = appid;

        try {
            String appManifestPath =StorageUtils.getAppManifestPath(appid);
            byte[] cbuff = null;
            FileInputStream inputStream = new FileInputStream(appManifestPath);
            // The file is wrapped with the default charset name, read in full, and the raw bytes
            // are turned into text with the platform default charset.
            UnicodeInputStream uis = new UnicodeInputStream(inputStream, Charset.defaultCharset().name());
            cbuff = IOUtil.getBytes(uis);
            String data = new String(cbuff);
            //解密成功时使用解密后的内容
            String decrypted = decryptManifest(cbuff);
            if (decrypted!=null){
                data = decrypted;
            }
            try {
                JSONObject manifest = new JSONObject(data);
                name = JSONUtil.getString(manifest,"name");
            } catch (Exception e) {
                // 解析失败时保留默认名称
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("parseConfig error=" + e.getMessage());

        }
        return name;
    }
    private String decryptManifest(byte[] cbuff) {
        // Delegates to BaseInfo.handleEncryption; readAppName uses a non-null return in place of
        // the raw text.
        return BaseInfo.handleEncryption(context,cbuff);
    }
}
