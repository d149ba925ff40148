/*
 * Builds the set-client-info command; type is fixed to "TCP" and the caller's clnt_info string
 * becomes param.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestSetClntInfo extends AmbaRequest {
	String type;
	String param;
	
	public AmbaRequestSetClntInfo(int token, String clnt_info) {
		super(token, ServiceAmbarella.REQUEST_AMBA_SET_CLNT_INFO);
		this.type = "TCP";
		this.param = clnt_info; 
	}
}
