package com.manniu.okhttp.callback;

import java.io.File;

/**
 * Hears how OkHttpUtils.download goes, on the main thread.
 */
public interface OnDownloadListener {
    void onDownloadSuccess(File file);

    void onDownloading(int progress);

    void onDownloadFailed(String message);
}
