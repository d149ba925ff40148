/*
 * Builds the set-setting command: type names the setting and param carries the value to apply,
 * both stored exactly as given.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestSetSetting extends AmbaRequest {
	String type;
	String param;

	public AmbaRequestSetSetting(int token, String strType, String strParam) {
		super(token, ServiceAmbarella.REQUEST_AMBA_SET_SETTING);
		this.type = strType;
		this.param = strParam;
	}
}
