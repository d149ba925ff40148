/*
 * Builds the format-SD-card command and passes the caller's string through as param without any
 * checking.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestFormatSDCard extends AmbaRequest {
	String param;

	public AmbaRequestFormatSDCard(int token, String strParam) {
		super(token, ServiceAmbarella.REQUEST_AMBA_FORMAT_SD_CARD);
		this.param = strParam;
	}
}
