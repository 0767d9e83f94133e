/*
 * Receives an adverts reply as a bean, or an error message.
 */
package com.drasaza.camera.presenter.viewinface;

import com.drasaza.camera.bean.SplashGuideBean;

public interface CameraHeaderAdView {
    void onCameraHeaderAdSucc(SplashGuideBean bean);

    void onCameraHeaderAdERROR(String msg);
}
