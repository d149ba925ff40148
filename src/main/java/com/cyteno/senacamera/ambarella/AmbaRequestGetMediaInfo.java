package com.cyteno.senacamera.ambarella;

public class AmbaRequestGetMediaInfo extends AmbaRequest {
	String type;
	String param;

	public AmbaRequestGetMediaInfo(int token, String param) {
		// Only type is fixed; param is passed through exactly as the caller gives it.
		super(token, 1026);
		type = "sec"; //duration is expressed as seconds
		this.param = param;
	}
}
