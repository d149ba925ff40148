/*
 * Reply with a string type and an integer param, both read-only.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseGetBatteryLevel extends AmbaResponse {
	String type;
	int param;

	public String getType() {
		return type;
	}

	public int getParam() {
		return param;
	}
}
