package com.drasaza.camera.bean;

/**
 * Whether the server runs: code 2000, or another code while it is being updated.
 */
public class ServerStatusBean extends BaseBean {
}
