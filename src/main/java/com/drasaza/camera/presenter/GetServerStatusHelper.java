/*
 * Asks the server whether it is running and passes the parsed status to a SeverStatusUpdatingView.
 * getSeverisRunningStatus sends a GET with no parameters and only the app key headers, with no
 * access token. The callback forwards the whole ServerStatusBean without checking its code, so
 * interpreting the status is left to the view. Transport errors reach onErrorSeverStatusCallback
 * as the exception message. onDestory, the BaseHelper hook, clears the view so that late replies
 * are dropped.
 */
package com.drasaza.camera.presenter;

import com.google.gson.Gson;
import com.manniu.okhttp.JsonGenericsSerializator;
import com.manniu.okhttp.OkHttpUtils;
import com.manniu.okhttp.callback.GenericsCallback;
import com.drasaza.camera.ServerApi;
import com.drasaza.camera.bean.ServerStatusBean;
import com.drasaza.camera.presenter.viewinface.SeverStatusUpdatingView;
import com.drasaza.camera.utils.LogUtil;

import okhttp3.Call;

public class GetServerStatusHelper extends BaseHelper {
    /**
     * Null after onDestory; both callbacks test it before calling.
     */
    SeverStatusUpdatingView severStatusUpdatingView;

    public GetServerStatusHelper(SeverStatusUpdatingView severStatusUpdatingView) {
        this.severStatusUpdatingView = severStatusUpdatingView;
    }

    /**
     * @Summary 获取服务器状态
     * @Return void
     */
    public void getSeverisRunningStatus() {

        OkHttpUtils.get().url(ServerApi.HOST + "/api/v3/server/getstatus")
                .addHeader("app_key", "YOUR_APP_KEY")
                .addHeader("app_secret", "YOUR_APP_SECRET")
                .build()
                .execute(new GenericsCallback<ServerStatusBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.i("GetServerStatusHelper", "onResponse==>" + e.getMessage());
                        if (severStatusUpdatingView != null) {
                            severStatusUpdatingView.onErrorSeverStatusCallback(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(ServerStatusBean response, int id) {
                        LogUtil.i("GetServerStatusHelper", "onResponse==>" + new Gson().toJson(response));
                        if (severStatusUpdatingView != null) {
                            // No code check is made here, so server-side failures arrive through
                            // the success callback too.
                            severStatusUpdatingView.onSuccSeverStatusCallback(response);
                        }
                    }
                });
    }

    @Override
    public void onDestory() {
        severStatusUpdatingView = null;
    }
}
