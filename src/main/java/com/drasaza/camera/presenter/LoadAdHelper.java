/*
 * Fetches three kinds of content from the SPLASH_GUIDE endpoint, chosen by category_codes and the
 * system locale: the app loading ad, the home banner ads and the server notice. loadGuideData
 * caches the splash reply in shared preferences and downloads the ad's file only when its resource
 * id plus version differs from the value recorded after the last successful download; any missing
 * piece in the reply clears that cache. loadGuideBannerData keeps the adverts that have a resource
 * path, hands them to AdDownloadMannager and caches the reply once that reports success.
 * loadSeverNoticeData passes its reply straight to the view.
 */
package com.drasaza.camera.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.manniu.okhttp.JsonGenericsSerializator;
import com.manniu.okhttp.OkHttpUtils;
import com.manniu.okhttp.callback.GenericsCallback;
import com.manniu.okhttp.callback.OnDownloadListener;
import com.drasaza.camera.ServerApi;
import com.drasaza.camera.bean.SplashGuideBean;
import com.drasaza.camera.presenter.viewinface.CameraHeaderAdView;
import com.drasaza.camera.tools.AdDownloadMannager;
import com.drasaza.camera.utils.Constants;
import com.drasaza.camera.utils.LocalStorageUtils;
import com.drasaza.camera.utils.LogUtil;
import com.drasaza.camera.utils.SharedPreferUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LoadAdHelper {
    /**
     * Null when the no-arg constructor is used; the callbacks that notify it check for null first
     * and then skip it.
     */
    CameraHeaderAdView cameraHeaderAdView;
    /**
     * Used both as the preferences file name and as the key holding the raw splash reply JSON. The
     * same file keeps "appLoadingKey", the id-plus-version of the last downloaded ad, and also a
     * key equal to that value whose entry is the downloaded file's path.
     */
    private static String APPLOADING = "appLoading";
    /**
     * Reused across banner replies: cleared when each reply arrives, then filled with the adverts
     * that have a resource path, and handed to the downloader.
     */
    List<SplashGuideBean.ListBean.AdvertsBean> adListNew = new ArrayList<>();

    /**
     * One downloader per helper, shared by every banner request.
     */
    AdDownloadMannager adDownloadMannager = new AdDownloadMannager();

    public LoadAdHelper(CameraHeaderAdView cameraHeaderAdView) {
        this.cameraHeaderAdView = cameraHeaderAdView;
    }

    /**
     * Leaves the view null; loadGuideData never uses a view, and the other two methods then only
     * log or cache.
     */
    public LoadAdHelper() {
    }

    /**
     * Reports to no view; its only effects are the preference entries and the downloaded splash
     * file.
     */
    public void loadGuideData() {
        OkHttpUtils.get().url(ServerApi.SPLASH_GUIDE)
                .addHeader("app_key", "YOUR_APP_KEY")
                .addHeader("app_secret", "YOUR_APP_SECRET")
                .addParams("category_codes", "app_loading")
                .addParams("locale", Constants.system_language)
                .build().execute(new GenericsCallback<SplashGuideBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are only logged, and the cached splash data stays as it was.
                LogUtil.i("SplashActivity", "SPLASH_GUIDE::onError:" + e.getMessage());
            }

            @Override
            public void onResponse(SplashGuideBean response, int id) {
                LogUtil.i("SplashActivity", "SPLASH_GUIDE::onResponse:" + new Gson().toJson(response));
                if (response != null) {
                    // Only code 2000 counts, and only the first list entry and its first advert
                    // are read. A null reply, another code, an empty list, empty adverts or a null
                    // first advert all clear both cache keys.
                    if (response.getCode() == 2000) {
                        List<SplashGuideBean.ListBean> listBean = response.getList();
                        if (listBean != null && listBean.size() > 0) {
                            List<SplashGuideBean.ListBean.AdvertsBean> adList = listBean.get(0).getAdverts();
                            if (adList != null && adList.size() > 0) {
                                SplashGuideBean.ListBean.AdvertsBean advert = adList.get(0);
                                if (advert != null) {
                                    // The raw reply is stored before the comparison, so the cached
                                    // JSON is refreshed even when the file on disk is already
                                    // current.
                                    SharedPreferUtils.writeApply(APPLOADING, APPLOADING, new Gson().toJson(response));
                                    String oldAppLoading = SharedPreferUtils.read(APPLOADING, "appLoadingKey", "");
                                    String resource_ver = advert.getResource_ver();
                                    // Plain string concatenation, e.g. resource id 12 and version
                                    // "3" give the key "123".
                                    String newAppLoading = advert.getResource_id() + resource_ver;
                                    LogUtil.i("SplashActivity", "SPLASH_GUIDE appLoadingKey" + newAppLoading);
                                    // Downloads only when no key is stored yet or the key changed;
                                    // an unchanged key ends the work here.
                                    if ("".equals(oldAppLoading) || !newAppLoading.equals(oldAppLoading)) {
                                        // A new ad with no resource path clears the cache rather
                                        // than downloading.
                                        if (advert.getResource_path() != null && !"".equals(advert.getResource_path())) {
                                            initDownload(advert.getResource_path(), newAppLoading);
                                        } else {
                                            LogUtil.i("SplashActivity", "SPLASH_GUIDE \u6ca1\u6709\u65b0\u5e7f\u544a,\u5220\u9664\u7f13\u5b581");
                                            SharedPreferUtils.writeApply(APPLOADING, "appLoadingKey", "");
                                            SharedPreferUtils.writeApply(APPLOADING, APPLOADING, "");
                                        }
                                    }
                                } else {
                                    LogUtil.i("SplashActivity", "SPLASH_GUIDE \u6ca1\u6709\u65b0\u5e7f\u544a,\u5220\u9664\u7f13\u5b582");
                                    SharedPreferUtils.writeApply(APPLOADING, "appLoadingKey", "");
                                    SharedPreferUtils.writeApply(APPLOADING, APPLOADING, "");
                                }
                            } else {
                                LogUtil.i("SplashActivity", "SPLASH_GUIDE \u6ca1\u6709\u65b0\u5e7f\u544a,\u5220\u9664\u7f13\u5b583");
                                SharedPreferUtils.writeApply(APPLOADING, "appLoadingKey", "");
                                SharedPreferUtils.writeApply(APPLOADING, APPLOADING, "");
                            }
                        } else {
                            LogUtil.i("SplashActivity", "SPLASH_GUIDE \u6ca1\u6709\u65b0\u5e7f\u544a,\u5220\u9664\u7f13\u5b584");
                            SharedPreferUtils.writeApply(APPLOADING, "appLoadingKey", "");
                            SharedPreferUtils.writeApply(APPLOADING, APPLOADING, "");
                        }
                    } else {
                        LogUtil.i("SplashActivity", "SPLASH_GUIDE \u6ca1\u6709\u65b0\u5e7f\u544a,\u5220\u9664\u7f13\u5b585");
                        SharedPreferUtils.writeApply(APPLOADING, "appLoadingKey", "");
                        SharedPreferUtils.writeApply(APPLOADING, APPLOADING, "");
                    }
                } else {
                    LogUtil.i("SplashActivity", "SPLASH_GUIDE \u6ca1\u6709\u65b0\u5e7f\u544a,\u5220\u9664\u7f13\u5b585");
                    SharedPreferUtils.writeApply(APPLOADING, "appLoadingKey", "");
                    SharedPreferUtils.writeApply(APPLOADING, APPLOADING, "");
                }
            }
        });
    }

    /**
     * Downloads the splash file and records it under newAppLoadingValue once the download
     * completes.
     */
    private void initDownload(String resource_path, final String newAppLoadingValue) {
        // The extension is the text after the last dot of the last path segment, e.g.
        // ".../splash.jpg" gives "jpg" and "a.tar.gz" gives "gz"; a segment without a dot is taken
        // whole.
        final String[] split = resource_path.split("/");
        String[] split1 = split[split.length - 1].split("\\.");
        String houZhui = split1[split1.length - 1];
        // The file is named by the new key plus the extension, e.g. key "123" and path
        // ".../splash.jpg" give splash dir + "123.jpg".
        final File file = new File(LocalStorageUtils.getSplashDir() + newAppLoadingValue + "." + houZhui);
        OkHttpUtils.getInstance().download(resource_path, file, new OnDownloadListener() {

            @Override
            public void onDownloadSuccess(File file) {
                // The key is recorded only on success, so after a failed download the stored key
                // still differs from the new one and the next loadGuideData tries again. Until
                // then the cached reply already describes the new ad while appLoadingKey still
                // names the old one.
                SharedPreferUtils.writeApply(APPLOADING, "appLoadingKey", newAppLoadingValue);
                // Readers first take the value of appLoadingKey, then use that value as the key
                // that leads to the file path.
                SharedPreferUtils.writeApply(APPLOADING, newAppLoadingValue, file.getPath());
                LogUtil.i("SplashActivity", "SPLASH_GUIDE::onDownloadSuccess:" + file.getPath());
            }

            @Override
            public void onDownloading(int progress) {
                LogUtil.i("SplashActivity", "SPLASH_GUIDE::onDownloading:" + progress);
            }

            @Override
            public void onDownloadFailed(String s) {
                // A failure is only logged; neither the cache entries nor any earlier file are
                // removed.
                LogUtil.i("SplashActivity", "SPLASH_GUIDE::onDownloadFailed:");
            }
        });
    }

    /**
     * Banner request. Errors go to the view if one is set; replies are filtered and downloaded,
     * and the cache is updated only after the downloads succeed.
     */
    public void loadGuideBannerData() {
        OkHttpUtils.get().url(ServerApi.SPLASH_GUIDE)
                .addHeader("app_key", "YOUR_APP_KEY")
                .addHeader("app_secret", "YOUR_APP_SECRET")
                .addParams("category_codes", "app_banner")
                .addParams("locale", Constants.system_language)
                .build().execute(new GenericsCallback<SplashGuideBean>(new JsonGenericsSerializator()) {
                                     @Override
                                     public void onError(Call call, Exception e, int id) {
                                         LogUtil.i("SplashActivity", "onError::::" + e.getMessage());
                                         if (cameraHeaderAdView != null) {
                                             cameraHeaderAdView.onCameraHeaderAdERROR(e.getMessage());
                                         }
                                     }

                                     @Override
                                     public void onResponse(final SplashGuideBean response, int id) {
                                         // Any exception while handling the reply is caught and
                                         // printed, so the cache keeps its previous state.
                                         try {
                                             LogUtil.i("SplashActivity", "AdDownloadMannager onResponse::\u9996\u9875\u5217\u8868\u4e0a\u7684\u5e7f\u544a\u6570\u636e\u8bf7\u6c42::" + new Gson().toJson(response));
                                             // Unlike the splash path, there is no code check
                                             // here: any non-null reply with a non-empty list is
                                             // processed.
                                             if (response != null) {
                                                 List<SplashGuideBean.ListBean> listBean = response.getList();
                                                 if (listBean != null && listBean.size() > 0) {
                                                     SplashGuideBean.ListBean splashGuideBannerGuideBean = listBean.get(0);
                                                     if (splashGuideBannerGuideBean != null) {
                                                         adListNew.clear();
                                                         List<SplashGuideBean.ListBean.AdvertsBean> adList = splashGuideBannerGuideBean.getAdverts();
                                                         if (adList != null && adList.size() > 0) {
                                                             SharedPreferUtils.read("bannerFile", "bannerFileKey", "");
                                                             for (int i = 0; i < adList.size(); i++) {
                                                                 SplashGuideBean.ListBean.AdvertsBean advert = adList.get(i);
                                                                 // Adverts with an empty or null resource path are
                                                                 // dropped, e.g. three adverts with one empty path
                                                                 // send two to the downloader.
                                                                 if (!TextUtils.isEmpty(advert.getResource_path())) {
                                                                     adListNew.add(advert);
                                                                 }
                                                             }
                                                             LogUtil.i("SplashActivity", "\u5e7f\u544a\u4e0b\u8f7d \uff1a " + new Gson().toJson(adListNew));
                                                             adDownloadMannager.downloadAd(adListNew, new AdDownloadMannager.DownLoadResultListener() {
                                                                 @Override
                                                                 public void OnLoadAdResult(List<String> imgurlList) {

                                                                 }

                                                                 @Override
                                                                 public void OnDownloadAdSuc() {
                                                                     LogUtil.i("SplashActivity", "AdDownloadMannager OnDownloadAdSuc ");
                                                                     // The reply, captured as final, is cached only when
                                                                     // the downloader reports success, so a failed
                                                                     // download leaves the earlier banner cache in place.
                                                                     SharedPreferUtils.writeApply("bannerFile", "bannerFileKey", new Gson().toJson(response));
                                                                 }
                                                             });
                                                         } else {
                                                             LogUtil.i("SplashActivity", "\u771f\u7684\u6ca1\u5e7f\u544a\u3002\u3002\u3002");
                                                             // Each missing piece (no adverts, null entry, empty
                                                             // list or null reply) empties the banner cache.
                                                             SharedPreferUtils.writeApply("bannerFile", "bannerFileKey", "");
                                                         }
                                                     } else {
                                                         SharedPreferUtils.writeApply("bannerFile", "bannerFileKey", "");
                                                     }
                                                 } else {
                                                     SharedPreferUtils.writeApply("bannerFile", "bannerFileKey", "");
                                                 }
                                             } else {
                                                 SharedPreferUtils.writeApply("bannerFile", "bannerFileKey", "");
                                             }
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                     }
                                 }
                );
    }

    /**
     * @Summary 获取服务器公告信息
     * @Return void
     */
    public void loadSeverNoticeData() {
        // Notice request. There is no code check, and the reply goes to the same
        // onCameraHeaderAdSucc used for ads; errors are only logged and the view is not told.
        OkHttpUtils.get().url(ServerApi.SPLASH_GUIDE)
                .addHeader("app_key", "YOUR_APP_KEY")
                .addHeader("app_secret", "YOUR_APP_SECRET")
                .addParams("category_codes", "app_servernotice")
                .addParams("locale", Constants.system_language)
                .build().execute(new GenericsCallback<SplashGuideBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.i("LoadAdHelper", "loadSeverNoticeData onError::::" + e.getMessage());
            }

            @Override
            public void onResponse(SplashGuideBean response, int id) {
                LogUtil.i("LoadAdHelper", "loadSeverNoticeData onResponse::::" + new Gson().toJson(response));
                if (cameraHeaderAdView != null) {
                    cameraHeaderAdView.onCameraHeaderAdSucc(response);
                }
            }
        });
    }
}
