/*
 * Reply with media details. The size arrives as text, and getSize parses it, yielding 0 for null
 * or non-numeric input; duration is already a long.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseGetMediaInfo extends AmbaResponse {
	String size;
	long duration;
	String media_type;
	String date;
	String resolution;
	
	public long getSize() {
		long size = 0;
		try {
			size = Long.parseLong(this.size);
		} catch (Exception e) {
		}
		return size;
	}

	public String getDate() {
		return date;
	}

	public String getResolution() {
		return resolution;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public String getMediaType() {
		return media_type;
	}
}
