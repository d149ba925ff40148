/*
 * Reply that pairs a setting's type string with its value in param.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseGetSetting extends AmbaResponse {
	String type;
	String param;

	public String getType() {
		return type;
	}

	public String getParam() {
		return param;
	}
}
