package com.cyteno.senacamera.ambarella;

public class AmbaRequestGetThumb extends AmbaRequest {
	String param;
	String type;

	public AmbaRequestGetThumb(int token, String strParam, String strThumbType) {
		// Both strings go out unchanged; strThumbType picks the thumbnail kind.
		super(token, 1025);
		this.param = strParam; 
		this.type = strThumbType;
	}
}
