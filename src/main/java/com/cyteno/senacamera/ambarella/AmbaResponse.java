/*
 * Base reply that carries rval and msg_id, which subclasses extend with their own fields. log
 * prints both values under the "zo" tag.
 */
package com.cyteno.senacamera.ambarella;

import android.util.Log;

public class AmbaResponse {
	int rval;
	int msg_id;

	public AmbaResponse() {
	}

	public void log() {
		Log.i("zo","AmbaResponse rval=" + rval + "/msg_id=" + msg_id);
	}

	public int getMsgId() {
		return msg_id;
	}

	public int getRval() {
		return rval;
	}
}
