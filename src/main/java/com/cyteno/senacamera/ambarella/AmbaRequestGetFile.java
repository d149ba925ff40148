/*
 * Builds the get-file command for one filename under the given token.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestGetFile extends AmbaRequest {
	String param;
	int offset;

	public AmbaRequestGetFile(int token, String filename) {
		super(token, ServiceAmbarella.REQUEST_AMBA_GET_FILE);
		param = filename;
		// Fixed at 0, so every request built here starts reading at the beginning.
		offset = 0;
	}
}
