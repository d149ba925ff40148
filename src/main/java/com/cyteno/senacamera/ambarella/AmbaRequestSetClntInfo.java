package com.cyteno.senacamera.ambarella;

public class AmbaRequestSetClntInfo extends AmbaRequest {
	String type;
	String param;
	
	public AmbaRequestSetClntInfo(int token, String clnt_info) {
		super(token, 261);
		// type is always TCP; only the client info string varies.
		this.type = "TCP";
		this.param = clnt_info; 
	}
}
