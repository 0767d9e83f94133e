/*
 * Receives the server status reply, or a message when the request fails.
 */
package com.drasaza.camera.presenter.viewinface;

import com.drasaza.camera.bean.ServerStatusBean;

public interface SeverStatusUpdatingView {
    void onSuccSeverStatusCallback(ServerStatusBean bean);

    void onErrorSeverStatusCallback(String msg);
}
