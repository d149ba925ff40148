package com.cyteno.senacamera.ambarella;

public class AmbaRequestFormatSDCard extends AmbaRequest {
	String param;

	public AmbaRequestFormatSDCard(int token, String strParam) {
		// The message id is fixed at 4; strParam is sent as given, unchecked.
		super(token, 4);
		this.param = strParam;
	}
}
