/*
 * Callback that receives a DownloadJob's progress values and integer state changes.
 */
package com.evvanor.platform.download;

public interface DownloadJobListener {

    void onDownloading(DownloadJob job, long progress);

    void onDownloadStateChanged(DownloadJob job, int state);

}
