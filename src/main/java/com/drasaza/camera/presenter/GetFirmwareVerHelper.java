/*
 * Queries the server for the firmware available to one device and reports the result to a
 * GetFirmwareVerView. getFirmwareVer sends an asynchronous GET with the device serial, language
 * and pal values, and max_size fixed at 1. Its callback reports success only when the reply's code
 * is 2000; every other outcome, transport errors included, goes to GetFirmwareVerFailed. The view
 * sits in a field that destory() clears, and both callbacks test it, so replies that arrive after
 * destory() reach nobody.
 */
package com.drasaza.camera.presenter;

import com.google.gson.Gson;
import com.manniu.okhttp.JsonGenericsSerializator;
import com.manniu.okhttp.OkHttpUtils;
import com.manniu.okhttp.callback.GenericsCallback;
import com.drasaza.camera.ServerApi;
import com.drasaza.camera.bean.FirmwareVerBean;
import com.drasaza.camera.presenter.viewinface.GetFirmwareVerView;
import com.drasaza.camera.utils.Constants;
import com.drasaza.camera.utils.LogUtil;

import okhttp3.Call;

/**
 * 获取服务器固件版本
 */

public class GetFirmwareVerHelper {
    /**
     * Receiver of every result; it is null after destory(), and each callback checks it before
     * use.
     */
    GetFirmwareVerView mView;

    public GetFirmwareVerHelper(GetFirmwareVerView mView) {
        this.mView = mView;
    }

    public void getFirmwareVer(final String sn, String pal, String lang, int connectTime_out,int readTime_out){
        LogUtil.i("GetFirmwareVerHelper", "hjj : "+sn+",,,"+lang+",,,,"+pal);
        // readTime_out is set as the request's id, which the callback receives back as id;
        // onResponse forwards it to GetFirmwareVerSuc.
        OkHttpUtils.get().url(ServerApi.HOST + "/api/v3/devices/firmware")
                .id(readTime_out)
                .addHeader("app_key", "YOUR_APP_KEY")
                .addHeader("app_secret", "YOUR_APP_SECRET")
                .addHeader("access_token", Constants.access_token)
                .addParams("sn", sn)
                .addParams("lang", lang)
                .addParams("pal",pal)
                .addParams("max_size","1")
                .build().execute(new GenericsCallback<FirmwareVerBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // destory() may have cleared the view before the reply arrives; the late callback
                // is then dropped. Otherwise the view gets the error's message.
                if(mView == null) return;
                mView.GetFirmwareVerFailed(e.getMessage());
            }

            @Override
            public void onResponse(FirmwareVerBean response, int id) {
                if (mView != null){
                    LogUtil.d("GetFirmwareVerHelper", sn + "GetFirmwareVerSuc \u3002\u3002\u3002onResponse : "+ new Gson().toJson(response) );
                    // Code 2000 is the only success code, so a reply that parsed correctly can
                    // still end in GetFirmwareVerFailed, carrying the server's msg text.
                    if (response.getCode() == 2000){
                        mView.GetFirmwareVerSuc(response, id);
                    }else {
                        mView.GetFirmwareVerFailed(response.getMsg());
                    }
                }
            }
        });

    }

    /**
     * Call when the owning view goes away; pending requests still complete, but their results are
     * discarded.
     */
    public void destory(){
        mView = null;
    }

}
