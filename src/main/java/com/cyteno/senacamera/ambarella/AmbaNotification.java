package com.cyteno.senacamera.ambarella;

//Server push notification format
public class AmbaNotification extends AmbaResponse {
	/**
	 * Inherits rval and msg_id; type is what tells one notification from another.
	 */
	String type;
	
	public String getType() { return type; }
}
