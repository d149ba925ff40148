/*
 * Builds the get-media-info command for the item named by param; type is set to a fixed value
 * rather than taken from the caller.
 */
package com.cyteno.senacamera.ambarella;

import com.cyteno.senacamera.service.ServiceAmbarella;

public class AmbaRequestGetMediaInfo extends AmbaRequest {
	String type;
	String param;

	public AmbaRequestGetMediaInfo(int token, String param) {
		super(token, ServiceAmbarella.REQUEST_AMBA_GET_MEDIA_INFO);
		type = "sec"; //duration is expressed as seconds
		this.param = param;
	}
}
