package com.cyteno.senacamera.ambarella;

public class AmbaRequestCancelFileXfer extends AmbaRequest {
	String param;

	public AmbaRequestCancelFileXfer(int token, String folder) {
		// The message id is fixed here; the folder string goes in param unchanged.
		super(token, 1287);
		param = folder;
	}
}
