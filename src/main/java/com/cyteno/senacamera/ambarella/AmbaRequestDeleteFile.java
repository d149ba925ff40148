/*
 * Builds the delete-file command under the given token and stores the file name as param.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestDeleteFile extends AmbaRequest {
	String param;

	public AmbaRequestDeleteFile(int token, String name) {
		super(token, ServiceAmbarella.REQUEST_AMBA_DELETE_FILE);
		param = name;
	}
}
