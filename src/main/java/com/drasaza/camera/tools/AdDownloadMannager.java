/*
 * Downloads a list of adverts into the splash folder through OkHttpUtils.download and tells the
 * listener once, with every local path, after the last success. Download callbacks run on the main
 * thread, so the shared paths list and its size check are only touched there.
 */
package com.drasaza.camera.tools;

import com.drasaza.camera.bean.SplashGuideBean;
import com.drasaza.camera.utils.LocalStorageUtils;
import com.drasaza.camera.utils.LogUtil;
import com.manniu.okhttp.OkHttpUtils;
import com.manniu.okhttp.callback.OnDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the banner adverts into the splash folder, each named like the splash ad.
 */
public class AdDownloadMannager {

    public interface DownLoadResultListener {
        void OnLoadAdResult(List<String> imgurlList);

        void OnDownloadAdSuc();
    }

    /**
     * The listener hears only once every advert has arrived, with their local paths; after a
     * failed download it hears nothing.
     */
    public void downloadAd(List<SplashGuideBean.ListBean.AdvertsBean> adverts, final DownLoadResultListener listener) {
        // An empty list starts no download, so the listener never hears.
        final int count = adverts.size();
        final List<String> paths = new ArrayList<>();
        for (SplashGuideBean.ListBean.AdvertsBean advert : adverts) {
            String[] split = advert.getResource_path().split("/");
            // The extension is the last dot part of the last path segment: /files/b3.jpg with id
            // 23 and version 4 gives 234.jpg; /files/splash has no dot, so the whole segment is
            // used, giving 72.splash.
            String[] split1 = split[split.length - 1].split("\\.");
            File file = new File(LocalStorageUtils.getSplashDir() + advert.getResource_id() + advert.getResource_ver()
                    + "." + split1[split1.length - 1]);
            OkHttpUtils.getInstance().download(advert.getResource_path(), file, new OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    // Paths keep arrival order, not advert order.
                    paths.add(file.getPath());
                    if (paths.size() == count) {
                        listener.OnLoadAdResult(paths);
                        listener.OnDownloadAdSuc();
                    }
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadFailed(String message) {
                    // The other downloads go on and still write their files.
                    LogUtil.i("AdDownloadMannager", "onDownloadFailed:" + message);
                }
            });
        }
    }
}
