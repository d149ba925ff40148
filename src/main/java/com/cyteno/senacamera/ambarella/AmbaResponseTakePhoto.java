/*
 * Reply with one string param; AmbaResponseGetWifiSetting extends this class to reuse that field.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseTakePhoto extends AmbaResponse {
	String param;

	public String getParam() {
		return param;
	}
}
