/*
 * Receives the verification-code reply, or a message on failure.
 */
package com.drasaza.camera.presenter.viewinface;

import com.drasaza.camera.bean.BaseBean;

public interface LoginGetCodeView {
    void onSuccGetPhoneCodeData(BaseBean bean);

    void onErrorGetPhoneCodeData(String msg);
}
