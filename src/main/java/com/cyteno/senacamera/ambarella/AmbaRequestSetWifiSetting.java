package com.cyteno.senacamera.ambarella;

public class AmbaRequestSetWifiSetting extends AmbaRequest {
	String param;

	public AmbaRequestSetWifiSetting(int token, String strParam) {
		super(token, 1538);
		// The whole Wi-Fi setting string travels in param as one value.
		this.param = strParam;
	}
}
