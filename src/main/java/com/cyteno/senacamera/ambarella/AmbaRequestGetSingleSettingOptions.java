package com.cyteno.senacamera.ambarella;

public class AmbaRequestGetSingleSettingOptions extends AmbaRequest {
	String param;

	public AmbaRequestGetSingleSettingOptions(int token, String cmd) {
		// The setting name travels in param here, not in type as for plain reads.
		super(token, 9);
		this.param = cmd; 
	}
}
