package com.cyteno.senacamera.ambarella;

public class AmbaRequestLS extends AmbaRequest {
	String param;

	public AmbaRequestLS(int token, String path){
		super(token, 1282);
		// param holds the directory path to list, sent as given.
		this.param = path;
	}
}
