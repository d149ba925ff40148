package com.cyteno.senacamera.ambarella;

public class AmbaRequestDeleteFile extends AmbaRequest {
	String param;

	public AmbaRequestDeleteFile(int token, String name) {
		// The message id is fixed here; the file name is passed through unchanged.
		super(token, 1281);
		param = name;
	}
}
