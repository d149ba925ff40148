/*
 * Reply whose param is a list of string maps, one map per entry. getParam returns the live list,
 * so changes a caller makes to it alter this object.
 */
package com.cyteno.senacamera.ambarella;

import java.util.ArrayList;
import java.util.HashMap;

public class AmbaResponseGetAllCurrentSettings extends AmbaResponse {
	ArrayList<HashMap<String,String>> param = new ArrayList<HashMap<String,String>>();

	public ArrayList<HashMap<String,String>> getParam() {
		return param;
	}

	@Override
	public void log(){
		super.log();
		for(int i=0;i<param.size();i++){
			HashMap<String,String> inner = param.get(i);
			for(String key : inner.keySet()){
				String elem = inner.get(key);
			}
		}
	}
}
