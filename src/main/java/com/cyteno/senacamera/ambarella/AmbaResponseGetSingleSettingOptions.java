package com.cyteno.senacamera.ambarella;

import java.util.ArrayList;

public class AmbaResponseGetSingleSettingOptions extends AmbaResponse {
	String permission;    //That is whether this option is R/W enable or only R
	String param;
	/**
	 * Starts empty, so a reply without options yields an empty list.
	 */
	ArrayList<String> options = new ArrayList<String>();
	public AmbaResponseGetSingleSettingOptions() {
		super();
	}

	public String getPermission() {
		return permission;
	}

	public String getParam() {
		return param;
	}    //Get current parameters

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getOptions() {
		return options;
	}

	@Override
	public void log() {
		super.log();
	}
}
