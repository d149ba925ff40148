/*
 * Reply to a file request in which both sizes arrive as strings. The getters parse them to long
 * and return 0 when the text is null or not a number.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseGetFile extends AmbaResponse {
	String rem_size;
	String size;

	public long getRemSize() {
		long remSize = 0;
		try {
			remSize = Long.parseLong(rem_size);
		} catch (Exception e) {
		}
		return remSize;
	}

	public long getSize() {
		long size = 0;
		try {
			size = Long.parseLong(this.size);
		} catch (Exception e) {
		}
		return size;
	}
}
