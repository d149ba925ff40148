/*
 * Builds the listing command for one path, which is stored unchanged as param under the given
 * token.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestLS extends AmbaRequest {
	String param;

	public AmbaRequestLS(int token, String path){
		super(token, ServiceAmbarella.REQUEST_AMBA_LS);
		this.param = path;
	}
}
