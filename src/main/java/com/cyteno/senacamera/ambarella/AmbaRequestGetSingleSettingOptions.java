/*
 * Builds the command that asks for the options of one setting, named by the cmd string stored as
 * param.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestGetSingleSettingOptions extends AmbaRequest {
	String param;

	public AmbaRequestGetSingleSettingOptions(int token, String cmd) {
		super(token, ServiceAmbarella.REQUEST_AMBA_GET_SINGLE_SETTING_OPTIONS);
		this.param = cmd; 
	}
}
