/*
 * Reply whose single integer param is exposed through getParam.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseGetRecordTime extends AmbaResponse {
	int param;
	
	public AmbaResponseGetRecordTime() {
		super();
	}

	public int getParam() {
		return param;
	}
}
