package com.cyteno.senacamera.ambarella;

public class AmbaRequestResetVF extends AmbaRequest {
	String param;

	public AmbaRequestResetVF(int token) {
		super(token, 259);
		// The argument is always none_force; the caller has no choice.
		param = "none_force";
	}
}
