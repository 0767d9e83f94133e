/*
 * Requests a login verification code from LOGIN_SMS by POSTing a JSON body built with fastjson,
 * and reports the outcome to a LoginGetCodeView. getVerificationCodeData always sends phone and
 * locale. getVerificationNewCodeData sends phone when it is non-empty and email otherwise, never
 * both. Both methods handle the reply the same way: transport errors pass the exception message to
 * onErrorGetPhoneCodeData, and any parsed reply, whatever its code, goes to
 * onSuccGetPhoneCodeData, so the view must inspect the code. onDestory clears the view so that
 * late replies are dropped.
 */
package com.drasaza.camera.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.manniu.okhttp.JsonGenericsSerializator;
import com.manniu.okhttp.OkHttpUtils;
import com.manniu.okhttp.callback.GenericsCallback;
import com.drasaza.camera.ServerApi;
import com.drasaza.camera.bean.BaseBean;
import com.drasaza.camera.presenter.viewinface.LoginGetCodeView;
import com.drasaza.camera.utils.LogUtil;

import okhttp3.Call;

public class LoginGetCodeHelper extends BaseHelper {
    /**
     * Null after onDestory; every callback checks it before use.
     */
    LoginGetCodeView loginGetCodeView;

    public LoginGetCodeHelper(LoginGetCodeView loginGetCodeView) {
        this.loginGetCodeView = loginGetCodeView;
    }

    /**
     * @Summary 获取新的验证码
     * @Return void
     */
    public void getVerificationCodeData(String phone, String languageing) {
        // Builds an object with exactly the fields phone and locale, e.g. phone "123" and locale
        // "en"; the phone value is not checked here.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        jsonObject.put("locale", languageing);
        String jsonData = jsonObject.toJSONString();


        // jsonType is inherited from BaseHelper and sets the media type of the string body.
        OkHttpUtils.postString().mediaType(jsonType).url(ServerApi.LOGIN_SMS)
                .addHeader("app_key", "YOUR_APP_KEY")
                .addHeader("app_secret", "YOUR_APP_SECRET")
                .content(jsonData)
                .build()
                .execute(new GenericsCallback<BaseBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.i("LoginGetCodeHelper", "onError==>" + e.getMessage());
                        if (loginGetCodeView != null) {
                            loginGetCodeView.onErrorGetPhoneCodeData(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(BaseBean response, int id) {
                        LogUtil.i("LoginGetCodeHelper", "onResponse==>" + new Gson().toJson(response));
                        if (loginGetCodeView != null) {
                            // The reply goes to the success callback even when its code reports a
                            // failure.
                            loginGetCodeView.onSuccGetPhoneCodeData(response);
                        }
                    }
                });
    }

    /**
     * @Summary 获取新的验证码（手机号为空时用邮箱）
     * @Return void
     */
    public void getVerificationNewCodeData(String phone, String email, String languageing) {
        JSONObject jsonObject = new JSONObject();
        // TextUtils.isEmpty treats null and "" alike, so either sends email instead; the email
        // value itself is not checked.
        if (!TextUtils.isEmpty(phone)) {
            jsonObject.put("phone", phone);
        } else {
            jsonObject.put("email", email);
        }
        jsonObject.put("locale", languageing);
        String jsonData = jsonObject.toJSONString();


        // Same endpoint, headers and callback handling as getVerificationCodeData; only the body
        // differs.
        OkHttpUtils.postString().mediaType(jsonType).url(ServerApi.LOGIN_SMS)
                .addHeader("app_key", "YOUR_APP_KEY")
                .addHeader("app_secret", "YOUR_APP_SECRET")
                .content(jsonData)
                .build()
                .execute(new GenericsCallback<BaseBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.i("LoginGetCodeHelper", "onError==>" + e.getMessage());
                        if (loginGetCodeView != null) {
                            loginGetCodeView.onErrorGetPhoneCodeData(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(BaseBean response, int id) {
                        LogUtil.i("LoginGetCodeHelper", "onResponse==>" + new Gson().toJson(response));
                        if (loginGetCodeView != null) {
                            loginGetCodeView.onSuccGetPhoneCodeData(response);
                        }
                    }
                });
    }


    /**
     * Call when the view is destroyed; requests already sent still complete, but their results are
     * discarded.
     */
    @Override
    public void onDestory() {
        loginGetCodeView = null;
    }
}
