/*
 * Reply that describes the device as plain strings, a few of them exposed through getters, plus a
 * list of naming rules. Gson's SerializedName maps the singular JSON keys, such as naming_rule and
 * main_section, onto the differently named Java fields.
 */
package com.cyteno.senacamera.ambarella;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AmbaResponseGetDeviceInfo extends AmbaResponse {
	String brand;
	String model;
	String fw_ver;
	String chip;
	String wifi_channel;
	String api_ver;
	String auth;
	String http;
	String app_type;
	String media_folder;
	String event_folder;
	/**
	 * One naming rule: a type string plus four integer arrays, each filled from the JSON key given
	 * in its annotation.
	 */
	public static class NamingRule {
		String type;
		@SerializedName("main_section")
		int[] main_sections;
		@SerializedName("stream_section")
		int[] stream_sections;
		@SerializedName("offset_section")
		int[] offset_sections;
		@SerializedName("sensor_section")
		int[] sensor_sections;
	}
	/**
	 * Initialised empty, so the list is non-null until something assigns the field.
	 */
	@SerializedName("naming_rule")
	ArrayList<NamingRule> namingRules = new ArrayList<NamingRule>();

	public String getBrand() {
		return brand;
	}


	public String getModel() {
		return model;
	}


	public String getFWVersion() {
		return fw_ver;
	}


	public String getMediaFolder() {
		return media_folder;
	}


	public String getWifiChannel() {return wifi_channel;}
}
