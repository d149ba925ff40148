/*
 * Builds the reset-VF command; only the token varies, because param is always the fixed
 * "none_force" value.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestResetVF extends AmbaRequest {
	String param;

	public AmbaRequestResetVF(int token) {
		super(token, ServiceAmbarella.REQUEST_AMBA_RESET_VF);
		param = "none_force";
	}
}
