/*
 * A push notification that carries one integer in param, which is exposed read-only.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaNotificationParamInt extends AmbaNotification {
	int param;

	public AmbaNotificationParamInt() {
		super();
	}

	public int getParam() {
		return param;
	}
}
