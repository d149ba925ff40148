/*
 * Holds a directory listing as maps whose keys are entry names, and filters those names by fixed
 * numeric patterns. getFiles keeps matching .jpg and .mp4 names, prefixed with root; getFolders
 * keeps matching folder names. Any name that fails a check, or throws while being parsed, is
 * silently dropped.
 */
package com.cyteno.senacamera.ambarella;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AmbaResponseLS extends AmbaResponse {
	ArrayList<HashMap<String, String>> listing = new ArrayList<HashMap<String, String>>();

	public AmbaResponseLS() {
		super();
	}

	public ArrayList<HashMap<String, String>> getListing() {
		return listing;
	}

	/**
	 * Only the map keys are examined. Names are lower-cased for the checks, but the original key
	 * is added, so the result keeps its case.
	 */
	public ArrayList<String> getFiles(String root) {
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < listing.size(); i++) {
			HashMap<String, String> inner = listing.get(i);
			for (String key : inner.keySet()) {
				String file = key.toLowerCase();
				if (file.endsWith(".jpg")) {
					try {
						int index;
						// Names too short for a checked position make substring throw, and the
						// catch skips them.
						index = Integer.parseInt(file.substring(0, 2));
						if (index < 0 || index > 24) {
							continue;
						}
						index = Integer.parseInt(file.substring(2, 4));
						if (index < 0 || index > 60) {
							continue;
						}
						index = Integer.parseInt(file.substring(4, 6));
						if (index < 0 || index > 60) {
							continue;
						}
						index = Integer.parseInt(file.substring(6, 8));
						if (index < 0 || index > 99) {
							continue;
						}

						// Exactly eight characters must come before the extension: 12345678.jpg
						// passes as 12, 34, 56, 78, while 123456789.jpg fails here.
						String ext = file.substring(8);  //".jpg"
						if (!ext.equals(".jpg")) {
							continue;
						}

						files.add(root + key);

					} catch (Exception e) {
					}
				} else if (file.endsWith(".mp4")) {
					try {
						int index;
						index = Integer.parseInt(file.substring(0, 2));
						if (index < 0 || index > 24) {
							continue;
						}
						index = Integer.parseInt(file.substring(2, 4));
						if (index < 0 || index > 60) {
							continue;
						}
						index = Integer.parseInt(file.substring(4, 6));
						if (index < 0 || index > 60) {
							continue;
						}

						// Character seven must be n, t, l or e and character eight must be a, so
						// 123456na.mp4 is kept.
						String type = file.substring(6, 7);
						if (!type.equals("n") && !type.equals("t") && !type.equals("l") && !type.equals("e")) {
							continue;
						}

						String flag = file.substring(7, 8); //'a'
						if (!flag.equals("a")) {
							continue;
						}

						String ext = file.substring(8);  //'.mp4'
						if (!ext.equals(".mp4")) {
							continue;
						}

						files.add(root + key);
					} catch (Exception e) {
					}
				}
			}
		}
		return files;
	}

	/**
	 * Returns matching names as they are, with the slash and no root prefix; for example,
	 * 240115105/ passes as 24, 01, 15, 1, 05.
	 */
	public ArrayList<String> getFolders() {
		ArrayList<String> folders = new ArrayList<String>();
		for (int i = 0; i < listing.size(); i++) {
			HashMap<String, String> inner = listing.get(i);
			for (String key : inner.keySet()) {
				// After this length check every substring below is in range, so the catch only
				// sees non-numeric text.
				if (key.length() != 10) {
					continue;
				}
				if (!key.endsWith("/")) {
					continue;
				}
				try {
					int index = Integer.parseInt(key.substring(0, 2));
					if (index < 0 || index > 99) {
						continue;
					}
					index = Integer.parseInt(key.substring(2, 4));
					if (index < 0 || index > 12) {
						continue;
					}
					index = Integer.parseInt(key.substring(4, 6));
					if (index < 0 || index > 31) {
						continue;
					}
					index = Integer.parseInt(key.substring(6, 7));
					if (index < 0 || index > 9) {
						continue;
					}
					index = Integer.parseInt(key.substring(7, 9));
					if (index < 0 || index > 99) {
						continue;
					}
					folders.add(key);
				} catch (Exception e) {
					continue;
				}
			}

		}
		return folders;
	}

	@Override
	public void log() {
		// Prints the base fields, then each listing entry as key:value under the same tag.
		super.log();
		for (int i = 0; i < listing.size(); i++) {
			HashMap<String, String> inner = listing.get(i);
			for (String key : inner.keySet()) {
				String elem = inner.get(key);
				Log.i("zo", key + ":" + elem);
			}
		}
	}
}
