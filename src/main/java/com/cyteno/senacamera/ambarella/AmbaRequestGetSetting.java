/*
 * Builds the get-setting command; the caller picks which setting through the type string.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestGetSetting extends AmbaRequest {
	String type;

	public AmbaRequestGetSetting(int token, String strType) {
		super(token, ServiceAmbarella.REQUEST_AMBA_GET_SETTING);
		this.type = strType;
	}
}
