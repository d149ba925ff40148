/*
 * Reply whose integer param is returned by getParam.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseStartSession extends AmbaResponse {
	int param;
	
	public int getParam() {
		return param;
	}
}
