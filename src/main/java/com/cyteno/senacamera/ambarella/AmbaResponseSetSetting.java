/*
 * Reply to a setting change that carries the type plus the settable and readonly strings, returned
 * as they are.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseSetSetting extends AmbaResponse {
	String type;
	String settable;
	String readonly;

	public String getType() {
		return type;
	}

	public String getSettable() {
		return settable;
	}

	public String getReadonly() {
		return readonly;
	}

}
