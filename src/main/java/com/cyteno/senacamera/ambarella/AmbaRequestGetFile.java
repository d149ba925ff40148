package com.cyteno.senacamera.ambarella;

public class AmbaRequestGetFile extends AmbaRequest {
	String param;
	int offset;

	public AmbaRequestGetFile(int token, String filename) {
		super(token, 1285);
		param = filename;
		// Reads always start at offset 0; no constructor accepts another offset.
		offset = 0;
	}
}
