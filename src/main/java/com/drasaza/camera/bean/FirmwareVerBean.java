/*
 * Gson fills these fields by name from the firmware reply; MainActivity shows only the first
 * entry's version.
 */
package com.drasaza.camera.bean;

import java.util.List;

/**
 * A device's firmware entries, newest first.
 */
public class FirmwareVerBean extends BaseBean {
    private List<FirmwareBean> firmware;

    public List<FirmwareBean> getFirmware() {
        return firmware;
    }

    public static class FirmwareBean {
        private String version;
        private String url;

        public String getVersion() {
            return version;
        }
    }
}
