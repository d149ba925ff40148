package com.cyteno.senacamera.ambarella;

public class AmbaRequestSetSetting extends AmbaRequest {
	String type;
	String param;

	public AmbaRequestSetSetting(int token, String strType, String strParam) {
		// type names the setting and param its new value, both as text.
		super(token, 2);
		this.type = strType;
		this.param = strParam;
	}
}
