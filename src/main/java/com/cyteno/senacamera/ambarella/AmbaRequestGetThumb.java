/*
 * Builds the get-thumbnail command: param names the item and type selects the thumbnail kind, and
 * both are passed through unchanged.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestGetThumb extends AmbaRequest {
	String param;
	String type;

	public AmbaRequestGetThumb(int token, String strParam, String strThumbType) {
		super(token, ServiceAmbarella.REQUEST_AMBA_GET_THUMB);
		this.param = strParam; 
		this.type = strThumbType;
	}
}
