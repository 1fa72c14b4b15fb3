// Stand-in for the CSJ SDK's control of a download ad's download.
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
    /** Starts or continues the download, or pauses it. */
    void changeDownloadStatus();
}
