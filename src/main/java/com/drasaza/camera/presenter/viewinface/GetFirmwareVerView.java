/*
 * Receives a firmware reply with the request id, or an error message.
 */
package com.drasaza.camera.presenter.viewinface;

import com.drasaza.camera.bean.FirmwareVerBean;

public interface GetFirmwareVerView {
    void GetFirmwareVerSuc(FirmwareVerBean bean, int id);

    void GetFirmwareVerFailed(String msg);
}
