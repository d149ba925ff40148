/*
 * Base command that holds the session token and the numeric message id shared by every request
 * subclass.
 */
package com.cyteno.senacamera.ambarella;

//General command format
public class AmbaRequest {
	int token;
	int msg_id;

	public AmbaRequest(int token, int msg_id) {
		this.token = token;
		this.msg_id = msg_id;
	}
}
