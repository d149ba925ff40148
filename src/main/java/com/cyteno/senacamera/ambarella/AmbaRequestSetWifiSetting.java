/*
 * Builds the set-Wi-Fi-setting command; the whole setting text goes in as one param string.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestSetWifiSetting extends AmbaRequest {
	String param;

	public AmbaRequestSetWifiSetting(int token, String strParam) {
		super(token, ServiceAmbarella.REQUEST_AMBA_SET_WIFI_SETTING);
		this.param = strParam;
	}
}
