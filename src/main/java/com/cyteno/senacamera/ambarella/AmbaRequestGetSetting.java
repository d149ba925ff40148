package com.cyteno.senacamera.ambarella;

public class AmbaRequestGetSetting extends AmbaRequest {
	String type;

	public AmbaRequestGetSetting(int token, String strType) {
		// strType names the setting whose current value is asked for.
		super(token, 1);
		this.type = strType;
	}
}
