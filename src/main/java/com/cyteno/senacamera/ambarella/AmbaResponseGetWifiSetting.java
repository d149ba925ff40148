/*
 * Reads Wi-Fi settings from the text param inherited from the take-photo reply and turns it into
 * an SSID and password pair.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;

import java.util.ArrayList;

public class AmbaResponseGetWifiSetting extends AmbaResponseTakePhoto {

	public AmbaResponseGetWifiSetting() {
		super();
	}

	/**
	 * Returns a two-item list, SSID first and password second. Keys are matched case-insensitively
	 * against two string resources; a key that never appears keeps its built-in default, and when
	 * a key appears twice the later line wins.
	 */
	public ArrayList<String> getWifiInfo(MainActivity activity) {
		ArrayList<String> wifiInfo = new ArrayList<String>();
		String[] lines = param.split("\n");
		String ssid = "SenaCamera";
		String passwd = "sena0000";
		for (int i = 0; i < lines.length; i++) {
			// A limit of 2 splits only at the first '=', so a value that contains '=' stays whole;
			// lines without '=' are skipped.
			String splits[] = lines[i].split("=", 2);
			if (splits.length != 2)
				continue;
			if (splits[0].equalsIgnoreCase(activity.getResources().getString(R.string.ambarella_wifi_info_ap_ssid))) {
				ssid = splits[1];
			} else if (splits[0].equalsIgnoreCase(activity.getResources().getString(R.string.ambarella_wifi_info_ap_passwd))) {
				passwd = splits[1];
			}
		}
		wifiInfo.add(ssid);
		wifiInfo.add(passwd);
		return wifiInfo;
	}
}
