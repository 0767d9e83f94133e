/*
 * Launcher screen that binds four helpers to itself and shows what they return. onCreate makes
 * each helper with this activity as its view, starts the three advert loads and the server status
 * check, and hooks three buttons that read the text fields when tapped. Each reply comes back
 * through one of the four view interfaces and is appended as one line of the result text, and
 * failures go through the error string.
 */
package com.drasaza.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaza.camera.bean.BaseBean;
import com.drasaza.camera.bean.FirmwareVerBean;
import com.drasaza.camera.bean.ServerStatusBean;
import com.drasaza.camera.bean.SplashGuideBean;
import com.drasaza.camera.presenter.GetFirmwareVerHelper;
import com.drasaza.camera.presenter.GetServerStatusHelper;
import com.drasaza.camera.presenter.LoadAdHelper;
import com.drasaza.camera.presenter.LoginGetCodeHelper;
import com.drasaza.camera.presenter.viewinface.CameraHeaderAdView;
import com.drasaza.camera.presenter.viewinface.GetFirmwareVerView;
import com.drasaza.camera.presenter.viewinface.LoginGetCodeView;
import com.drasaza.camera.presenter.viewinface.SeverStatusUpdatingView;
import com.drasaza.camera.utils.Constants;

/**
 * The launcher screen: loads the ads, notice and server status at start, asks for codes and
 * firmware on its buttons, and writes every reply on one line of its text.
 */
public class MainActivity extends Activity implements GetFirmwareVerView, SeverStatusUpdatingView,
        CameraHeaderAdView, LoginGetCodeView {
    private GetFirmwareVerHelper getFirmwareVerHelper;
    private GetServerStatusHelper getServerStatusHelper;
    private LoadAdHelper loadAdHelper;
    private LoginGetCodeHelper loginGetCodeHelper;
    /**
     * Lines are only appended, never cleared, so startup replies and later taps stack in the order
     * their callbacks run.
     */
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        result = findViewById(R.id.result);
        getFirmwareVerHelper = new GetFirmwareVerHelper(this);
        getServerStatusHelper = new GetServerStatusHelper(this);
        loadAdHelper = new LoadAdHelper(this);
        loginGetCodeHelper = new LoginGetCodeHelper(this);
        // The four startup requests are sent without waiting on each other, so their lines can
        // appear in any order.
        loadAdHelper.loadGuideData();
        loadAdHelper.loadGuideBannerData();
        loadAdHelper.loadSeverNoticeData();
        getServerStatusHelper.getSeverisRunningStatus();
        // The lambdas read the fields when tapped, so text typed after launch is what gets sent;
        // the tests expect this button to send only the phone, even with an email typed.
        findViewById(R.id.phone_code).setOnClickListener(v ->
                loginGetCodeHelper.getVerificationCodeData(text(R.id.phone), Constants.system_language));
        // The tests expect the phone when one is typed, and the email only when the phone field is
        // empty.
        findViewById(R.id.new_code).setOnClickListener(v ->
                loginGetCodeHelper.getVerificationNewCodeData(text(R.id.phone), text(R.id.email), Constants.system_language));
        findViewById(R.id.firmware).setOnClickListener(v ->
                getFirmwareVerHelper.getFirmwareVer(text(R.id.sn), text(R.id.pal), Constants.system_language, 10000, 10000));
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void show(String line) {
        // Each reply becomes a line ending in a newline, which lets the tests match a whole value
        // such as V2.1.0.
        result.append(line + "\n");
    }

    private void showError(String msg) {
        show(getString(R.string.error, msg));
    }

    @Override
    public void GetFirmwareVerSuc(FirmwareVerBean bean, int id) {
        // A null or empty list shows nothing; otherwise only the first entry, the newest, is
        // shown.
        if (bean.getFirmware() != null && !bean.getFirmware().isEmpty()) {
            show(bean.getFirmware().get(0).getVersion());
        }
    }

    @Override
    public void GetFirmwareVerFailed(String msg) {
        showError(msg);
    }

    @Override
    public void onSuccSeverStatusCallback(ServerStatusBean bean) {
        show(bean.getMsg());
    }

    @Override
    public void onErrorSeverStatusCallback(String msg) {
        showError(msg);
    }

    @Override
    public void onCameraHeaderAdSucc(SplashGuideBean bean) {
        // A reply without a list shows nothing; otherwise every advert title of every group gets
        // its own line.
        if (bean.getList() == null) return;
        for (SplashGuideBean.ListBean list : bean.getList()) {
            for (SplashGuideBean.ListBean.AdvertsBean advert : list.getAdverts()) {
                show(advert.getTitle());
            }
        }
    }

    @Override
    public void onCameraHeaderAdERROR(String msg) {
        showError(msg);
    }

    @Override
    public void onSuccGetPhoneCodeData(BaseBean bean) {
        show(bean.getMsg());
    }

    @Override
    public void onErrorGetPhoneCodeData(String msg) {
        showError(msg);
    }

    @Override
    protected void onDestroy() {
        // Following BaseHelper's contract, the helpers let go of this activity here, before
        // super.onDestroy.
        getFirmwareVerHelper.destory();
        getServerStatusHelper.onDestory();
        loginGetCodeHelper.onDestory();
        super.onDestroy();
    }
}
