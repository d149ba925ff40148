/*
 * Builds the cancel-file-transfer command under the given token and stores the caller's folder
 * string unchanged as param.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestCancelFileXfer extends AmbaRequest {
	String param;

	public AmbaRequestCancelFileXfer(int token, String folder) {
		super(token, ServiceAmbarella.REQUEST_AMBA_CANCEL_FILE_XFER);
		param = folder;
	}
}
