/*
 * Listens for events the camera pushes over a TCP connection and turns them into AsycTaskNova
 * tasks that reach MainActivity. run opens the socket and stores it in ServiceNova, so other code
 * uses the same connection. It then reads, parses and handles each chunk through doCommand until
 * the stream ends or a status calls for closing. On the way out it closes the socket and starts a
 * REQUEST_INIT task, except when the first connect fails, where it only closes and returns.
 */
package com.cyteno.senacamera.comm;

import com.ntk.util.ParseResult;
import com.ntk.util.Util;
import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.service.ServiceNova;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class NovaSocket implements Runnable {

    /**
     * Return codes of doCommand: FAIL ends the read loop, and NULL skips the current chunk and
     * keeps reading.
     */
    private static final int WIFI_APP_RET_OK = 0;
    private static final int WIFI_APP_RET_FAIL = -1;
    private static final int WIFI_APP_RET_NULL = 1;
    MainActivity activity;
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {       //连接到指定的网络端口等待、响应命令
        byte[] readBuffer = new byte[1024];
        try {
            ServiceNova.setSocket(new Socket());
            // Connects to the device address from Util on port 3333, with a 10 second connect
            // timeout.
            InetSocketAddress address = new InetSocketAddress(Util.getDeciceIP(), 3333);
            ServiceNova.getSocket().connect(address, 10000);
        } catch (IOException ex) {
            ServiceNova.closeNotifySocket();
            return;
        }

        try {
            ServiceNova.getSocket().setSendBufferSize(20);
        } catch (SocketException e) {
            e.printStackTrace();
            ServiceNova.closeNotifySocket();
        }


        InputStream readStream = null;

        try {
            readStream = ServiceNova.getSocket().getInputStream();

            while (ServiceNova.getSocket().isConnected()) {
                try {
                    // Each read of up to 1024 bytes is decoded with the platform charset and
                    // parsed as one message.
                    int read = readStream.read(readBuffer);
                    // End of stream: the camera closed the connection
                    if (read == -1) {
                        throw new IOException();
                    }
                    String strRet = new String(readBuffer, 0, read);
                    int ret = doCommand(ServiceNova.parser(strRet));
                    if (ret == WIFI_APP_RET_FAIL) {
                        throw new IOException();
                    } else if (ret == WIFI_APP_RET_NULL) {
                        throw new NullPointerException();
                    }
                } catch (NullPointerException e) {
                    continue;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ServiceNova.closeNotifySocket();
        }

        try {
            ServiceNova.getSocket().shutdownInput();
            ServiceNova.getSocket().shutdownOutput();
            InputStream in = ServiceNova.getSocket().getInputStream();
            OutputStream out = ServiceNova.getSocket().getOutputStream();
            in.close();
            out.close();
            ServiceNova.getSocket().close();
        } catch (IOException e) {
            e.printStackTrace();
            ServiceNova.closeNotifySocket();
        }

        // Runs after every exit from the read loop. The REQUEST_INIT task then notifies the
        // activity with a null reply.
        ServiceNova.closeNotifySocket();
        AsycTaskNova asycTaskNova = new AsycTaskNova();
        asycTaskNova.setType(AsycTaskNova.REQUEST_INIT);
        asycTaskNova.execute();
    }

    /**
     * Only command "3020" is acted on, and its status picks the task code. For example, status "1"
     * while statusCamera is not recording sets RESPONSE_RECORD_CHANGED with "Recording", which
     * AsycTaskNova hands to triggerNovaHandler. A status that matches no branch still executes the
     * task, with code 0 and a null reply. Status "6" returns FAIL and closes the connection. A
     * null result, command, status or activity returns NULL.
     */
    private int doCommand(ParseResult parseResult) {
        try {
            if (parseResult.getCmd().equals("3020"))
            {
                AsycTaskNova asycTaskNova = new AsycTaskNova();
                String status = parseResult.getStatus();
                if(status.equals("1") && activity.statusCamera != MainActivity.STATUS_CAMERA_RECORDING){//current is not recording but receive recording mode
                    asycTaskNova.setType(AsycTaskNova.RESPONSE_RECORD_CHANGED);
                    asycTaskNova.strArg1 = "Recording";
                }else if(status.equals("2") && activity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING){//current is recording but receive standby mode
                    asycTaskNova.setType(AsycTaskNova.RESPONSE_RECORD_CHANGED);
                    asycTaskNova.strArg1 = "Standby";
                }else if(status.equals("11")){
                    asycTaskNova.setType(CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL);
                }else if(status.equals("12")){
                    asycTaskNova.setType(AsycTaskNova.RESPONSE_SHOW_PROGRESS_BAR);
                }else if(status.equals("6")){
                    throw new IOException();
                }else if(status.equals("9")){// SD Card inserted.
                    // The SD state is queried on this socket thread and stored before the task
                    // tells the activity.
                    activity.data.camera.sd0Status = SenaCameraCamera.getSd0StatusFromString(ServiceNova.getSDStatus());
                    asycTaskNova.setType(CameraSniffer.CAMERA_CHANGE_SD0);
                }else if(status.equals("10")){// SD Card removed.
                    activity.data.camera.sd0Status = SenaCameraCamera.SD0_NONE;
                    asycTaskNova.setType(CameraSniffer.CAMERA_CHANGE_SD0);
                }else if(status.equals("13")){
                    asycTaskNova.setType(AsycTaskNova.RESPONSE_SHOW_PROGRESS_BAR);
                }else if(status.equals("14")){
                    asycTaskNova.setType(AsycTaskNova.RESPONSE_HIDE_PROGRESS_BAR);
                }
                asycTaskNova.execute();
            }
            return WIFI_APP_RET_OK;
        } catch (IOException e) {
            return WIFI_APP_RET_FAIL;
        } catch (NullPointerException e) {
            return WIFI_APP_RET_NULL;
        }
    }
}
