/*
 * Keeps the camera Wi-Fi link alive by sending a heartbeat every 5 seconds from one shared thread.
 */
package com.cyteno.senacamera.comm;

import com.cyteno.senacamera.service.ServiceNova;

public class RefreshThread extends Thread {
    private static RefreshThread refreshThread;

    /**
     * Only creates the thread; the caller must start it. After stopThread a fresh instance is
     * made, since a thread cannot be started twice.
     */
    public static RefreshThread getInstance() {
        if (refreshThread == null) {
            refreshThread = new RefreshThread();
        }
        return refreshThread;
    }
    public static void stopThread() {
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    private RefreshThread() {
    }

    public void run() {
        try {
            // An interrupt during sleep throws, which ends the loop through the catch below.
            while(!currentThread().isInterrupted()) {
                ServiceNova.wifiHeartbeat();
                Thread.sleep(5000);   //毫秒为单位
            }

        } catch (Exception e) {

        }
    }
}
