/*
 * Reply that describes a thumbnail: its file name, type, MD5 sum text and a size string. getSize
 * parses the size, returning 0 when it is missing or not numeric.
 */
package com.cyteno.senacamera.ambarella;

public class AmbaResponseGetThumb extends AmbaResponse {
	String size;
	String thumb_file;
	String type;
	String md5sum;

	public AmbaResponseGetThumb() {
		super();
	}
	
	public String getThumbFile() {
		return thumb_file;
	}
	
	public long getSize() {
		long size = 0;
		try {
			size = Long.parseLong(this.size);
		} catch (Exception e) {
		}
		return size;
	}

	public String getType() {
		return type;
	}

	public String getMd5sum(){
		return md5sum;
	}
}
