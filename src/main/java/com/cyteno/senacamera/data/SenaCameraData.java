/*
 * Holds the shared state for one camera connection and builds the setting rows the screens list:
 * the selected model index, the connected camera, the camera and wifi setting lists, and the media
 * lists with their cached copy. A MainActivity owner supplies string resources, the Ambarella
 * setting list and the current mode. Other classes read and write the public fields directly, so
 * everything works on one instance's lists. Settings are built after cameraIndexSelected and
 * camera are set: either by setSettings, or by setAmbarellaSettings followed by
 * setAmbarellaSettingValues. getSettings then returns the camera or wifi list according to
 * isWifiSettings. For media, initializeMedias empties medias (optionally caching them first),
 * setMediasFromAmbaMediaFiles refills them from file names, and copyMediasCachedToMedias restores
 * the cache.
 */
package com.cyteno.senacamera.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.cyteno.senacamera.FragmentMedia;
import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The list fields are created once in the constructor and are later cleared or refilled in place,
 * never reassigned, so any reference to them held elsewhere keeps pointing at the live list.
 */
public class SenaCameraData {
	
	/**
	 * Values returned by getCameraType; they group the CAMERA_INDEX_* models by type. The method
	 * returns INDEX_NOT_AVAILABLE for any index it does not list.
	 */
	public static final int CAMERA_TYPE_AIT = 0;
	public static final int CAMERA_TYPE_AMBARELLA = 1;
	public static final int CAMERA_TYPE_NOVA = 2;
   
	/**
	 * Codes stored in the language field by setLanguage. Several builders below use them only to
	 * pick a viewWidthMain for a row.
	 */
	public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_GERMAN = 1;
    public static final int LANGUAGE_SPANISH = 2;
    public static final int LANGUAGE_FINNISH = 3;
    public static final int LANGUAGE_FRENCH = 4;
    public static final int LANGUAGE_ITALIAN = 5;
    public static final int LANGUAGE_JAPANESE = 6;
    public static final int LANGUAGE_KOREAN = 7;
    public static final int LANGUAGE_DUTCH = 8;
    public static final int LANGUAGE_RUSSIAN = 9;
    public static final int LANGUAGE_CHINESE = 10;
    
    /**
     * Model indexes stored in cameraIndexSelected. getCameraType groups 0, 1, 2, 3, 4 and 8 as
     * AIT, 5, 6, 7, 10 and 11 as Ambarella, and 9 as Nova.
     */
    public static final int CAMERA_INDEX_MOMENTUM_INC_PRO = 0;
    public static final int CAMERA_INDEX_MOMENTUM_PRO = 1;
    public static final int CAMERA_INDEX_10C_PRO = 2;
    public static final int CAMERA_INDEX_X1_PRO = 3;
    public static final int CAMERA_INDEX_PRISM_TUBE_WIFI = 4; 
    public static final int CAMERA_INDEX_10C_EVO = 5;
    public static final int CAMERA_INDEX_R1_PRO = 6;
    public static final int CAMERA_INDEX_KCA_HX7C = 7;
    public static final int CAMERA_INDEX_PRORIDE_EVO_CAM = 8;
    public static final int CAMERA_INDEX_NOVA = 9;
    public static final int CAMERA_INDEX_50C = 10;
    public static final int CAMERA_INDEX_HD50C = 11;
    
    /**
     * Sentinel -1, used both for "no camera selected" in cameraIndexSelected and as
     * getCameraType's result for an unknown index.
     */
    public static final int INDEX_NOT_AVAILABLE = -1;
    
	public static final int AMBARELLA_STOP_RESET_VF_FACTORY_RESET = 0;
	public static final int AMBARELLA_STOP_RESET_VF_SETTING = 1;
    
	public static final String FILE_NAME_BITMAP_LIVE_PREVIEW = "BitmapLivePreview.jpg";
	public static final String KEY_FILE_NAME_BITMAP_LIVE_PREVIEW = "KeyFileNameBitmapLivePreview";
	
	/**
	 * Package-private link back to the activity. This class reads getResources,
	 * ambarellaCameraSettings and mode through it, so it must not be null when any builder runs.
	 */
	MainActivity owner;
    /**
     * One of the LANGUAGE_* codes. It is refreshed from the default locale by the constructor and
     * again at the start of each settings builder.
     */
    public int language;
	
	/**
	 * Chooses which list getSettings returns: wifiSettings when true, settings when false.
	 * initializeAsCameraNotConnected resets it to false.
	 */
	public boolean isWifiSettings;
	/**
	 * -1 means no row is selected; the disconnect reset restores -1.
	 */
	public int settingIndexSelected;
	/**
	 * Null until a camera is connected. setSettings, setAmbarellaSettings and the version checks
	 * read camera.version, so they throw NullPointerException if this is still null.
	 */
	public SenaCameraCamera camera;
	/**
	 * Rows for the camera settings screen. Index 0 is a header row, and rows with an empty name
	 * act as separators between groups.
	 */
	public ArrayList<SenaCameraSetting> settings;
	/**
	 * Rows for the wifi screen, built alongside settings. They are laid out as separator, SSID,
	 * separator, key, separator.
	 */
	public ArrayList<SenaCameraSetting> wifiSettings;
	/**
	 * The media list in use. addMediaToMedias keeps it in descending time order, while
	 * setMediasFromAmbaMediaFiles sorts it by ambarellaFileName in descending order.
	 */
	public ArrayList<SenaCameraMedia> medias;
	/**
	 * A snapshot of medias taken by clearMedias(true) and copied back by copyMediasCachedToMedias.
	 * initializeAsCameraNotConnected does not clear it, so it survives a disconnect.
	 */
	public ArrayList<SenaCameraMedia> mediasCached;
	/**
	 * Set to false by each initializeMedias call. This class never reads it.
	 */
	public boolean stopDrawaingAmbaBitmap;
	/**
	 * Ambarella folder and file names. Both are cleared by initializeMedias and by the disconnect
	 * reset; ambaMediaFiles is turned into medias by setMediasFromAmbaMediaFiles.
	 */
	public ArrayList<String> ambaMediaFolders;
	public ArrayList<String> ambaMediaFiles;


	public SenaCameraMedia mediaForBitmap;
	/**
	 * The live preview bitmap and its file name. Unlike most fields, these two are not cleared by
	 * initializeAsCameraNotConnected.
	 */
	public Bitmap bitmapLivePreview;
	public String fileNameBitmapLivePreview;
	/**
	 * -1 until set elsewhere; the disconnect reset returns it to -1.
	 */
	public int currentIndexVideoModeView;

	/**
	 * The selected model index. Every builder and support check here branches on it, and
	 * INDEX_NOT_AVAILABLE makes setSettings return without adding anything.
	 */
	public int cameraIndexSelected;
	
	/**
	 * Starts in the disconnected state with empty lists. stopDrawaingAmbaBitmap is not assigned
	 * here and keeps Java's default of false. setLanguage runs last so that language reflects the
	 * locale at construction time.
	 */
	public SenaCameraData(MainActivity mainActivity) {
		
		owner = mainActivity;
		
		isWifiSettings = false;
		settingIndexSelected = -1;
		camera = null;
		settings = new ArrayList<SenaCameraSetting>();
		wifiSettings = new ArrayList<SenaCameraSetting>();
		medias = new ArrayList<SenaCameraMedia>();
		mediasCached = new ArrayList<SenaCameraMedia>();
		ambaMediaFolders = new ArrayList<String>();
		ambaMediaFiles = new ArrayList<String>();
		mediaForBitmap = null;
		bitmapLivePreview = null;
		fileNameBitmapLivePreview = null;
		currentIndexVideoModeView = -1;

		cameraIndexSelected = INDEX_NOT_AVAILABLE;
		
		setLanguage();
		
	}
	
	/**
	 * Maps each listed model index to its type by direct comparison. A new CAMERA_INDEX_* constant
	 * has to be added to one of these branches, or it falls through to the fallback.
	 */
	public int getCameraType() {
		
		if (cameraIndexSelected == CAMERA_INDEX_MOMENTUM_INC_PRO ||
			cameraIndexSelected == CAMERA_INDEX_MOMENTUM_PRO ||
			cameraIndexSelected == CAMERA_INDEX_10C_PRO ||
			cameraIndexSelected == CAMERA_INDEX_X1_PRO ||
			cameraIndexSelected == CAMERA_INDEX_PRISM_TUBE_WIFI ||
			cameraIndexSelected == CAMERA_INDEX_PRORIDE_EVO_CAM) {
			return CAMERA_TYPE_AIT;
		} else if (cameraIndexSelected == CAMERA_INDEX_10C_EVO ||
			cameraIndexSelected == CAMERA_INDEX_R1_PRO ||
			cameraIndexSelected == CAMERA_INDEX_KCA_HX7C ||
			cameraIndexSelected == CAMERA_INDEX_50C ||
			cameraIndexSelected == CAMERA_INDEX_HD50C) {
			return CAMERA_TYPE_AMBARELLA;
		} else if (cameraIndexSelected == CAMERA_INDEX_NOVA) {
			return CAMERA_TYPE_NOVA;
		}
		
		// Reached for INDEX_NOT_AVAILABLE and for any index outside 0 to 11, for example 12. The
		// result -1 equals INDEX_NOT_AVAILABLE, so callers can test for that constant.
		return INDEX_NOT_AVAILABLE;
	}
	
	/**
	 * Prepares for a new media listing. With cached true, the current medias are snapshotted
	 * before they are emptied; in every case the Ambarella folder and file name lists are cleared
	 * as well.
	 */
	public void initializeMedias(boolean cached) {
		
		stopDrawaingAmbaBitmap = false;

		clearMedias(cached);
				
		ambaMediaFolders.clear();
		ambaMediaFiles.clear();
		
		
	}
	
	/**
	 * Empties medias, first copying them into mediasCached when cached is true.
	 */
	public void clearMedias(boolean cached) {

		// copyMediasToMediasCached does nothing when medias is empty. Clearing an already empty
		// list therefore keeps the earlier snapshot instead of wiping it.
		if (cached) copyMediasToMediasCached();
		
		medias.clear();

		// Logs at error level under the tag devA on every call.
		Log.e("devA", "Medias Clear 1");
	}

	/**
	 * Replaces medias with the result of cloneThis on each cached entry, keeping their order. When
	 * the cache is empty, medias is left exactly as it was, not cleared.
	 */
	public void copyMediasCachedToMedias() {
		
		if (mediasCached != null && mediasCached.size() > 0) {
			
			medias.clear();

			Log.e("devA", "Medias Clear 2");
			
			for (int i = 0; i < mediasCached.size(); i++) {
				medias.add(mediasCached.get(i).cloneThis());
			}
		}
		
	}

	/**
	 * Replaces mediasCached with the result of cloneThis on each current media. When medias is
	 * empty, the previous snapshot is kept.
	 */
	public void copyMediasToMediasCached() {
		
		if (medias != null && medias.size() > 0) {

			// The clear happens only inside the non-empty branch, which is why an empty medias
			// list never erases the cache.
			mediasCached.clear();
						
			for (int i = 0; i < medias.size(); i++) {
				mediasCached.add(medias.get(i).cloneThis());
			}
		}
		
	}
	
	/**
	 * Returns the shared state to the disconnected state. The language, mediasCached,
	 * bitmapLivePreview and fileNameBitmapLivePreview fields are left as they are.
	 */
	public void initializeAsCameraNotConnected() {
		
		isWifiSettings = false;
		settingIndexSelected = -1;
		camera = null;
		settings.clear();
		wifiSettings.clear();
		// Passing false keeps the current medias out of the cache, so a snapshot taken earlier can
		// still be restored after a reconnect.
		clearMedias(false);
		ambaMediaFolders.clear();
		ambaMediaFiles.clear();
		mediaForBitmap = null;
		currentIndexVideoModeView = -1;
		
		cameraIndexSelected = INDEX_NOT_AVAILABLE;
		
		
	}
	
	/**
	 * Maps the default locale's language to a LANGUAGE_* code. Only the language part is compared,
	 * so the region is ignored.
	 */
	public void setLanguage() {
    	
		// getLanguage returns the lowercase ISO 639 code, for example "de" or "zh". Both zh_CN and
		// zh_TW therefore map to LANGUAGE_CHINESE. This local variable hides the field, which is
		// why the assignments below use this.language.
		String language = Locale.getDefault().getLanguage();
    	
    	if (language.equals(Locale.GERMAN.getLanguage())) {
    		this.language = LANGUAGE_GERMAN;
    	} else if (language.equals(Locale.FRENCH.getLanguage())) {
    		this.language = LANGUAGE_FRENCH;
    	} else if (language.equals(Locale.ITALIAN.getLanguage())) {
    		this.language = LANGUAGE_ITALIAN;
    	} else if (language.equals(Locale.JAPANESE.getLanguage())) {
    		this.language = LANGUAGE_JAPANESE;
    	} else if (language.equals(Locale.KOREAN.getLanguage())) {
    		this.language = LANGUAGE_KOREAN;
    	} else if (language.equals(Locale.CHINESE.getLanguage())) {
    		this.language = LANGUAGE_CHINESE;
    	} else if (language.equals("nl")) {
    		this.language = LANGUAGE_DUTCH;
    	} else if (language.equals("fi")) {
    		this.language = LANGUAGE_FINNISH;
    	} else if (language.equals("es")) {
    		this.language = LANGUAGE_SPANISH;
    	} else if (language.equals("ru")) {
    		this.language = LANGUAGE_RUSSIAN;
    	} else {
    		this.language = LANGUAGE_ENGLISH;
    	}
    	
    }
	
	/**
	 * Converts a position in the video-mode view strip to a video mode index. View 5 is the centre
	 * and gives mode 0. Views above 5 give odd modes (6→1, 7→3, 8→5) and views below 5 give even
	 * modes (4→2, 3→4, 2→6). getViewIndexFromVideoModeIndex below is its inverse.
	 */
	public static int getVideoModeIndexFromViewIndex(int viewIndex) {
		
		boolean isLeft;
		int swipeIndex;
		int videoModeIndex;
		
		videoModeIndex = -1;
		
		if (viewIndex == 5) 
			return 0; 
			
		if (viewIndex > 5) 
			isLeft = true;
		else 
			isLeft = false;
		
		swipeIndex = viewIndex - 5;
		// Takes the absolute distance from the centre. For example, view 3 gives -2 and becomes 2.
		swipeIndex = (swipeIndex < 0) ? (swipeIndex * -1) : swipeIndex;
		
		if (isLeft) {
			swipeIndex -= 1; 
			// Example: view 7 has distance 2, which becomes 1 after the decrement, so the mode is
			// 1*2+1 = 3.
			videoModeIndex = swipeIndex * 2 + 1;
		} else {
			swipeIndex -= 1; 
			// Example: view 4 has distance 1, which becomes 0, so the mode is 0*2+2 = 2. View 3
			// gives 1*2+2 = 4.
			videoModeIndex = swipeIndex * 2 + 2;
		}
		
		return videoModeIndex;
	}
	
	/**
	 * The inverse of getVideoModeIndexFromViewIndex. Mode 0 maps to view 5, odd modes map above 5
	 * and even modes map below it.
	 */
	public static int getViewIndexFromVideoModeIndex(int videoModeIndex) {

		if (videoModeIndex == 0) return 5;
		
		int remain;
		int quotient;
		int viewIndex;
		boolean isLeft;

		// Shifts the mode down by one so that modes 1 and 2 share quotient 0. For example, mode 3
		// becomes 2, giving quotient 1 and remainder 0.
		videoModeIndex -= 1;
		quotient = videoModeIndex / 2;
		remain = videoModeIndex % 2;

		
		viewIndex = 5;
		// A remainder of 0 comes from an odd original mode, which sits above the centre view.
		if (remain == 0) {
			isLeft = true;
		} else {
			isLeft = false;
		}
		
		// Adds one because the nearest modes sit one step away from view 5. Mode 3 gives quotient
		// 2, so view 7; mode 4 gives quotient 1 and remainder 1, so view 5-2 = 3.
		quotient += 1;
		if (isLeft) {
			viewIndex += quotient;
		} else {
			viewIndex -= quotient;
		}
		
		return viewIndex;
		
		
	}
	
	/**
	 * Decides per model whether the video quality row is offered. For the versioned models,
	 * camera.version.compare must return a positive result against the threshold; a result of 0 is
	 * not enough. ProRide EVO is supported unconditionally, and every other index returns false.
	 */
	public boolean isVideoQualitySupported() {
		
		boolean isSupported = false;
		
		if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.4");
			if (camera.version.compare(version, false) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.3");
			if (camera.version.compare(version, false) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.3");
			if (camera.version.compare(version, false) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.1");
			if (camera.version.compare(version, false) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
			// ProRide EVO does no version check, so camera may be null here without causing an
			// error.
			isSupported = true;
		}
		
		return isSupported;
	}
	
	/**
	 * True only for the 10C Pro and ProRide EVO indexes. No version check is made, so camera is
	 * not touched.
	 */
	public boolean isVideoMicrophoneGainSupported() {
		
		boolean isSupported = false;
		
		if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
			isSupported = true;
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
			isSupported = true;
		}
		
		return isSupported;
	}
	
	/**
	 * Returns false for every camera index. setSettings consults it before adding the white
	 * balance row.
	 */
	public boolean isWhiteBalanceSupported() {
		
		boolean isSupported = false;
		
		return isSupported;
	}
	
	/**
	 * Returns false for every camera index. setSettings consults it before adding the sharpness
	 * row.
	 */
	public boolean isSharpnessLevelSupported() {
		
		boolean isSupported = false;
		
		return isSupported;
	}
	
	/**
	 * Returns false for every camera index. setSettings consults it before adding the contrast
	 * row.
	 */
	public boolean isContrastLevelSupported() {
		
		boolean isSupported = false;
		
		return isSupported;
	}
	
	/**
	 * Returns false for every camera index. setSettings consults it before adding the saturation
	 * row.
	 */
	public boolean isSaturationLevelSupported() {
		
		boolean isSupported = false;
		
		return isSupported;
	}
	
	/**
	 * Same pattern as isVideoQualitySupported, but with its own thresholds. The two Momentum
	 * models pass true as the second argument to compare, while the 10C Pro and Prism Tube pass
	 * false.
	 */
	public boolean isDateFormatSupported() {
		
		boolean isSupported = false;
		
		if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.4");
			if (camera.version.compare(version, false) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.4");
			if (camera.version.compare(version, true) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.4");
			if (camera.version.compare(version, true) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI) {
			SenaCameraCameraVersion version = new SenaCameraCameraVersion("1.1");
			if (camera.version.compare(version, false) > 0) {
				isSupported = true;
			}
		} else if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
			isSupported = true;
		}
			
		return isSupported;
	}
	 
	/**
	 * Returns the live list itself, not a copy, so changes the caller makes to it change this
	 * object's rows.
	 */
	public ArrayList<SenaCameraSetting> getSettings() {
		
		if (isWifiSettings) {
			return wifiSettings;
		} else {
			return settings;
		}
		
	}
	
	/**
	 * Copies each Ambarella setting's current value into the row that setAmbarellaSettings
	 * assigned to it. It therefore has to run after that builder has recorded the indexes with
	 * setSettingIndex.
	 */
	public void setAmbarellaSettingValues() {
		
		for (int i = 0; i < owner.ambarellaCameraSettings.size(); i++) {
			SenaAmbarellaCameraSetting source = owner.ambarellaCameraSettings.get(i);
			int index = source.getSettingIndex();
			
			// The range check skips a setting whose index is -1 or lies past the end of settings,
			// for example when the rows have not been built yet.
			if (index > -1 && index < settings.size()) { 
				SenaCameraSetting target = settings.get(index);
				// The string and int forms are both set, and each original value is made equal to
				// the current one, so the row starts out unchanged. The int form is looked up from
				// the string with getReferenceValueIntWithStringValue.
				target.stringCurrentValue = source.value;
				target.stringOrigValue = target.stringCurrentValue;
				target.intCurrentValue = target.getReferenceValueIntWithStringValue(source.value);
				target.intOrigValue = target.intCurrentValue;
				
			}
		}
	}
	
    /**
     * Builds the rows for an Ambarella camera from owner.ambarellaCameraSettings, in this order: a
     * header, one row per setting, then fixed separator, wifi, format, firmware and separator
     * rows. It does nothing when settings already holds rows, so repeated calls do not add
     * duplicates.
     */
    public void setAmbarellaSettings() {
    	
    	SenaCameraSetting senaCameraSetting;
		SenaCameraSettingReferenceValue senaCameraSettingReferenceValue;    	
    	
    	if (settings.size() < 1) {
    		
    		// Refreshes the language before any width is chosen, in case the locale changed since
    		// construction.
    		setLanguage();
    		
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.name = owner.getResources().getString(R.string.title_camera_settings);
	        // The header occupies index 0, so the first Ambarella setting is given index 1.
	        settings.add(senaCameraSetting);
	
	        for (int i = 0; i < owner.ambarellaCameraSettings.size(); i++) {
	        	
	        	// settings.size() is the position this row will take when it is added at the end
	        	// of the iteration. That position is stored on the Ambarella setting so that
	        	// setAmbarellaSettingValues can find the row later.
	        	int index = settings.size();
	        	
	        	SenaAmbarellaCameraSetting ambaSetting = owner.ambarellaCameraSettings.get(i);
	        	ambaSetting.setSettingIndex(index);
	        	
	            senaCameraSetting = new SenaCameraSetting();
	            senaCameraSetting.id = ambaSetting.getSettingId(owner);
	            senaCameraSetting.name = ambaSetting.getName();
	            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
	            // isOnOffSwitch decides both the view type here and, further down, whether the
	            // reference values are the fixed off/on pair or the setting's own options.
	            if (ambaSetting.isOnOffSwitch(owner)) {
	            	senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_ON_OFF_SWITCH; 
	            } else {
	            	senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
	            }
	            
	            // Adjusts viewWidthMain for some ids per language. Any language not listed in a
	            // case leaves the width at whatever a new SenaCameraSetting holds.
	            switch(senaCameraSetting.id){
		            case SenaCameraSetting.ID_VIDEO_MODE:
		            	if (language == LANGUAGE_ENGLISH) {
				            senaCameraSetting.viewWidthMain = 35;
		            	} else if (language == LANGUAGE_GERMAN) {
		    	            senaCameraSetting.viewWidthMain = 32;
				        } else if (language == LANGUAGE_SPANISH) {
				            senaCameraSetting.viewWidthMain = 30;
		            	} else if (language == LANGUAGE_FINNISH) {
		                	senaCameraSetting.viewWidthMain = 40;
		                } else if (language == LANGUAGE_FRENCH) {
		                	senaCameraSetting.viewWidthMain = 30;
		                } else if (language == LANGUAGE_ITALIAN) {
		                	senaCameraSetting.viewWidthMain = 40;
		                } else if (language == LANGUAGE_DUTCH) {
		                	senaCameraSetting.viewWidthMain = 40;
			            }
		            	break;
		            case SenaCameraSetting.ID_VIDEO_RESOLUTION:
		            	if (language == LANGUAGE_SPANISH) {
			            	senaCameraSetting.viewWidthMain = 60;
		            	} else if (language == LANGUAGE_FINNISH) {
			            	senaCameraSetting.viewWidthMain = 60;
		            	} else if (language == LANGUAGE_RUSSIAN) {
			            	senaCameraSetting.viewWidthMain = 60;
		            	}
		            	break;
		            case SenaCameraSetting.ID_TIMELAPSE_INTERVAL:
		            case SenaCameraSetting.ID_LOOP_RECORDING_INTERVAL:
		            	if (language == LANGUAGE_FRENCH) {
			            	senaCameraSetting.viewWidthMain = 70;
		                } else if (language == LANGUAGE_ITALIAN) {
			            	senaCameraSetting.viewWidthMain = 70;
		                } else if (language == LANGUAGE_JAPANESE) {
			            	senaCameraSetting.viewWidthMain = 70;
		                } else if (language == LANGUAGE_RUSSIAN) {
		                	senaCameraSetting.viewWidthMain = 70;
		                }
		            	break;
		            case SenaCameraSetting.ID_VIDEO_MICROPHONE_GAIN:
		            	if (language == LANGUAGE_ENGLISH) {
			            	senaCameraSetting.viewWidthMain = 65;
		            	} else if (language == LANGUAGE_GERMAN) {
			            	senaCameraSetting.viewWidthMain = 65;
		            	} else if (language == LANGUAGE_SPANISH) {
			            	senaCameraSetting.viewWidthMain = 70;
		            	} else if (language == LANGUAGE_FINNISH) {
			            	senaCameraSetting.viewWidthMain = 68;
		            	} else if (language == LANGUAGE_FRENCH) {
			            	senaCameraSetting.viewWidthMain = 70;
		                } else if (language == LANGUAGE_ITALIAN) {
			            	senaCameraSetting.viewWidthMain = 70;
		                } else if (language == LANGUAGE_JAPANESE) {
			            	senaCameraSetting.viewWidthMain = 70;
		                } else if (language == LANGUAGE_DUTCH) {
			            	senaCameraSetting.viewWidthMain = 65;
		                } else if (language == LANGUAGE_RUSSIAN) {
		                	senaCameraSetting.viewWidthMain = 70;
		                }
		                break;
		            // The continue leaves the switch and also jumps straight to the next loop
		            // iteration. The reference values and the settings.add below are both skipped
		            // for this id.
		            case SenaCameraSetting.ID_VIGNETTE_CORRECT:
		            	// setting 28 is not added to the list
		            	continue;
		            default:
		            	break;
		            			
	            }
	            
	            
	            
	            // An on/off row always gets exactly two values, 0 for off and 1 for on, with
	            // labels from resources. The setting's own option list is ignored for these rows.
	            if (ambaSetting.isOnOffSwitch(owner)) {
		            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
		            senaCameraSettingReferenceValue.intValue = 0;
		            senaCameraSettingReferenceValue.stringValue = owner.getResources().getString(R.string.ambarella_setting_option_off);
		            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.ambarella_setting_option_off);
		            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
		            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
		            senaCameraSettingReferenceValue.intValue = 1;
		            senaCameraSettingReferenceValue.stringValue = owner.getResources().getString(R.string.ambarella_setting_option_on);
		            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.ambarella_setting_option_on);
		            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	            } else {
	            	// Each option's intValue is its position in getOptions. getOptionsName must
	            	// have at least as many entries as getOptions, or get(j) throws
	            	// IndexOutOfBoundsException.
	            	for (int j = 0; j < ambaSetting.getOptions().size(); j++) {
			            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
			            senaCameraSettingReferenceValue.intValue = j;
			            senaCameraSettingReferenceValue.stringValue = ambaSetting.getOptions().get(j);
			            senaCameraSettingReferenceValue.name = ambaSetting.getOptionsName().get(j);
			            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
		            }
	            }
	            
	            settings.add(senaCameraSetting);
	        }
	
	        // Rows with an empty name separate the fixed operation rows from each other.
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.name = "";
	        settings.add(senaCameraSetting);
	
	        // An operation row; in settings it gives access to the wifi settings in wifiSettings.
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.id = SenaCameraSetting.ID_WIFI_SETTINGS;
	        senaCameraSetting.type = SenaCameraSetting.TYPE_OPERATION;
	        senaCameraSetting.name = owner.getResources().getString(R.string.wifi_settings);
	        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_OPERATION_TEXT_VIEW; 
	        settings.add(senaCameraSetting);
	
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.name = "";
	        settings.add(senaCameraSetting);
	
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.id = SenaCameraSetting.ID_FORMAT_SD_CARD;
	        senaCameraSetting.type = SenaCameraSetting.TYPE_OPERATION;
	        senaCameraSetting.name = owner.getResources().getString(R.string.format_sd_card);
	        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_OPERATION_GENERAL; 
	        senaCameraSetting.viewWidthMain = 90;
	        
	        settings.add(senaCameraSetting);
	
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.name = "";
	        settings.add(senaCameraSetting);
	        
	        
	        // Shows the firmware version string taken from camera.version, so camera must be
	        // non-null at this point.
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.id = SenaCameraSetting.ID_CAMERA_FIRMWARE_VERSION;
	        senaCameraSetting.type = SenaCameraSetting.TYPE_OPERATION;
	        senaCameraSetting.name = owner.getResources().getString(R.string.camera_firmware_version);
	        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_OPERATION_GENERAL; 
	        senaCameraSetting.stringDefaultValue = camera.version.getVersionString(false);
	        senaCameraSetting.viewWidthMain = 70;        
	        settings.add(senaCameraSetting);
	
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.name = "";
	        settings.add(senaCameraSetting);
	
	        
	        
	        // The wifi rows are built only when that list is empty. Because this check sits inside
	        // the settings-empty check, they are built only during a fresh build.
	        if (wifiSettings.size() < 1) {
	        	
	            senaCameraSetting = new SenaCameraSetting();
	            senaCameraSetting.name = "";
	            wifiSettings.add(senaCameraSetting);    		 		 
	
		        senaCameraSetting = new SenaCameraSetting();
		        senaCameraSetting.id = SenaCameraSetting.ID_WIFI_SSID;
		        senaCameraSetting.name = owner.getResources().getString(R.string.ssid);
		        senaCameraSetting.description = owner.getResources().getString(R.string.ssid_description);
		        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_EDIT_TEXT;
		        // Spanish and Italian get 55, French 40, and every other language 38.
		        if (language == LANGUAGE_SPANISH) {
			        senaCameraSetting.viewWidthMain = 55;
		        }  else  if (language == LANGUAGE_FRENCH) {
			        senaCameraSetting.viewWidthMain = 40;
		        }  else  if (language == LANGUAGE_ITALIAN) {
			        senaCameraSetting.viewWidthMain = 55;
		        } else {
			        senaCameraSetting.viewWidthMain = 38;
		        }
		        // The default SSID fits within the 4 to 20 character limits set just below.
		        senaCameraSetting.stringDefaultValue = "SENA X1 PRO";
		        senaCameraSetting.valueMin = 4;
		        senaCameraSetting.valueMax = 20;
		        // The first and last characters must be a letter, digit or hyphen, and the 2 to 18
		        // characters between them may also include spaces. That gives 4 to 20 characters
		        // in total, matching valueMin and valueMax. "CAM 1" passes, while " CAM" fails on
		        // its leading space and "ABC" is too short.
		        senaCameraSetting.regularExpression = "^[A-Za-z0-9\\-][A-Za-z0-9 \\-]{2,18}[A-Za-z0-9\\-]$";
		        senaCameraSetting.regularExpressionMessage = owner.getResources().getString(R.string.ssid_description);
		        senaCameraSetting.regularExpressionType = SenaCameraSetting.REGULAR_EXPRESSION_TYPE_AFTER_CHANGE;
		        wifiSettings.add(senaCameraSetting);
		 
		        senaCameraSetting = new SenaCameraSetting();
		        senaCameraSetting.name = "";
		        wifiSettings.add(senaCameraSetting);
		 
		        senaCameraSetting = new SenaCameraSetting();
		        senaCameraSetting.id = SenaCameraSetting.ID_WIFI_ENCRYPTION_KEY;
		        senaCameraSetting.name = owner.getResources().getString(R.string.encryption_key);
		        senaCameraSetting.description = owner.getResources().getString(R.string.encryption_key_description);
		        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_EDIT_TEXT;
		        senaCameraSetting.viewWidthMain = 38;
		        // The default key is eight letters and digits, the minimum the pattern below
		        // allows.
		        senaCameraSetting.stringDefaultValue = "sena0000";
		        senaCameraSetting.valueMin = 8;
		        senaCameraSetting.valueMax = 19;
		        // Allows only ASCII letters and digits, 8 to 19 of them, the same bounds as
		        // valueMin and valueMax. Unlike the SSID pattern, it has no ^ and $ anchors.
		        senaCameraSetting.regularExpression = "[A-Za-z0-9]{8,19}";
		        senaCameraSetting.regularExpressionMessage = owner.getResources().getString(R.string.encryption_key_description);
		        senaCameraSetting.regularExpressionType = SenaCameraSetting.REGULAR_EXPRESSION_TYPE_AFTER_CHANGE;
		        wifiSettings.add(senaCameraSetting);
		 
		        senaCameraSetting = new SenaCameraSetting();
		        senaCameraSetting.name = "";
		        wifiSettings.add(senaCameraSetting);
		 
	        }

    	}
    }

	/**
	 * Builds the rows for non-Ambarella cameras: a header, the per-model video rows, rows gated by
	 * the is...Supported checks, the fixed operation rows, and then all five wifi rows. Existing
	 * rows are not cleared first, so a second call without clearing appends a second copy of every
	 * row. camera must be non-null because the firmware row reads its version.
	 */
	public void setSettings() {
		
		SenaCameraSetting senaCameraSetting;
		SenaCameraSettingReferenceValue senaCameraSettingReferenceValue;
		
		// With no camera selected nothing is built, so settings and wifiSettings stay as they
		// were.
		if (cameraIndexSelected == SenaCameraData.INDEX_NOT_AVAILABLE) return;
		
		setLanguage();
		
        // The header row sits at index 0, the same as in setAmbarellaSettings.
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = owner.getResources().getString(R.string.title_camera_settings);
        settings.add(senaCameraSetting);

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_VIDEO_MODE;
        senaCameraSetting.name = owner.getResources().getString(R.string.video_mode);
        senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
        
        // Widths per language for the video mode row; languages not listed keep the default width.
        if (language == LANGUAGE_ENGLISH) {
            senaCameraSetting.viewWidthMain = 35;
    	} else if (language == LANGUAGE_GERMAN) {
            senaCameraSetting.viewWidthMain = 32;
        } else if (language == LANGUAGE_SPANISH) {
            senaCameraSetting.viewWidthMain = 30;
    	} else if (language == LANGUAGE_FINNISH) {
        	senaCameraSetting.viewWidthMain = 40;
        } else if (language == LANGUAGE_FRENCH) {
        	senaCameraSetting.viewWidthMain = 30;
        } else if (language == LANGUAGE_ITALIAN) {
        	senaCameraSetting.viewWidthMain = 40;
        } else if (language == LANGUAGE_DUTCH) {
        	senaCameraSetting.viewWidthMain = 40;
        }
        
        // Normal
        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
        senaCameraSettingReferenceValue.intValue = 0;
        senaCameraSettingReferenceValue.stringValue = "VIDEO";
        senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.normal_recording_mode);
        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);

        // Only the 10C Pro offers timelapse, at intValue 1, with loop recording at 2. Every other
        // model has loop recording at intValue 1. The same intValue therefore means different
        // modes on different models, and only stringValue identifies the mode reliably.
        if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
        	// TIMELAPSE
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "TIMELAPSE";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.timelapse_mode);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);

            // Loop Recording
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 2;
            senaCameraSettingReferenceValue.stringValue = "LOOP_RECORDING";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.loop_recording_mode);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
        } else {
        	// Loop Recording
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "LOOP_RECORDING";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.loop_recording_mode);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
        }
        
        settings.add(senaCameraSetting);

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_VIDEO_RESOLUTION;
        senaCameraSetting.name = owner.getResources().getString(R.string.video_resolution);
        senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 

        if (language == LANGUAGE_SPANISH) {
        	senaCameraSetting.viewWidthMain = 60;
    	} else if (language == LANGUAGE_FINNISH) {
        	senaCameraSetting.viewWidthMain = 60;
    	} else if (language == LANGUAGE_RUSSIAN) {
        	senaCameraSetting.viewWidthMain = 60;
    	}
        // The int and string defaults must point at the same entry. Here intValue 1 is the
        // "1080P60" reference value added below.
        senaCameraSetting.intDefaultValue = 1;
        senaCameraSetting.stringDefaultValue = "1080P60";
        
        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
        senaCameraSettingReferenceValue.intValue = 0;
        senaCameraSettingReferenceValue.stringValue = "1080P30";
        senaCameraSettingReferenceValue.name = "1080p@30fps";
        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);

        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
        senaCameraSettingReferenceValue.intValue = 1;
        senaCameraSettingReferenceValue.stringValue = "1080P60";
        senaCameraSettingReferenceValue.name = "1080p@60fps";
        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);

        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
        senaCameraSettingReferenceValue.intValue = 2;
        senaCameraSettingReferenceValue.stringValue = "1440P30";
        senaCameraSettingReferenceValue.name = "1440p@30fps";
        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
        settings.add(senaCameraSetting);

        // Optional rows are appended in a fixed order, so a row's index depends on which checks
        // passed. Looking a row up with getSettingIndexWithID avoids depending on that position.
        if (isVideoQualitySupported()) {
            senaCameraSetting = new SenaCameraSetting();
            senaCameraSetting.id = SenaCameraSetting.ID_VIDEO_QUALITY;
            senaCameraSetting.name = owner.getResources().getString(R.string.video_quality);
            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
            senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
            senaCameraSetting.intDefaultValue = 0;
            senaCameraSetting.stringDefaultValue = "FINE";
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 0;
            senaCameraSettingReferenceValue.stringValue = "FINE";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.video_quality_fine);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "NORMAL";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.video_quality_normal);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            settings.add(senaCameraSetting);
        }
		
        
        // Only the 10C Pro gets an interval row, matching the timelapse option that only that
        // model receives in the video mode row.
        if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {

            senaCameraSetting = new SenaCameraSetting();
            senaCameraSetting.id = SenaCameraSetting.ID_TIMELAPSE_INTERVAL;
            senaCameraSetting.name = owner.getResources().getString(R.string.timelapse_interval);
            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
            senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
            
            if (language == LANGUAGE_FRENCH) {
                senaCameraSetting.viewWidthMain = 70;
            } else if (language == LANGUAGE_ITALIAN) {
                senaCameraSetting.viewWidthMain = 70;
            } else if (language == LANGUAGE_JAPANESE) {
                senaCameraSetting.viewWidthMain = 70;
            } else if (language == LANGUAGE_RUSSIAN) {
                senaCameraSetting.viewWidthMain = 70;
            }

            senaCameraSetting.intDefaultValue = 0;
            senaCameraSetting.stringDefaultValue = "1SEC";
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 0;
            senaCameraSettingReferenceValue.stringValue = "1SEC";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.timelapse_interval_1sec);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);

            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "10SEC";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.timelapse_interval_10sec);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);

            settings.add(senaCameraSetting);

        }
        
        // Gated by isWhiteBalanceSupported; when this row is added, its default of 0 is "AUTO".
        if (isWhiteBalanceSupported()) {

            senaCameraSetting = new SenaCameraSetting();
            senaCameraSetting.id = SenaCameraSetting.ID_WHITE_BALANCE;
            senaCameraSetting.name = owner.getResources().getString(R.string.white_balance);
            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
            senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
            senaCameraSetting.intDefaultValue = 0;
            senaCameraSetting.stringDefaultValue = "AUTO";
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 0;
            senaCameraSettingReferenceValue.stringValue = "AUTO";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.white_balance_auto);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "SUNNY";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.white_balance_sunny);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 2;
            senaCameraSettingReferenceValue.stringValue = "CLOUDY";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.white_balance_cloudy);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            settings.add(senaCameraSetting);

        }
        
        if (isContrastLevelSupported()) {
            senaCameraSetting = new SenaCameraSetting();
            senaCameraSetting.id = SenaCameraSetting.ID_CONTRAST_LEVEL;
            senaCameraSetting.name = owner.getResources().getString(R.string.contrast_level);
            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
            senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
            // The five levels -2 to +2 take intValues 0 to 4. The default of 2 is the middle
            // level, whose stringValue is "0".
            senaCameraSetting.intDefaultValue = 2;
            senaCameraSetting.stringDefaultValue = "0";
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 0;
            senaCameraSettingReferenceValue.stringValue = "-2";
            senaCameraSettingReferenceValue.name = "-2";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "-1";
            senaCameraSettingReferenceValue.name = "-1";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 2;
            senaCameraSettingReferenceValue.stringValue = "0";
            senaCameraSettingReferenceValue.name = "0";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 3;
            senaCameraSettingReferenceValue.stringValue = "+1";
            senaCameraSettingReferenceValue.name = "+1";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 4;
            senaCameraSettingReferenceValue.stringValue = "+2";
            senaCameraSettingReferenceValue.name = "+2";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            settings.add(senaCameraSetting);
        }
        
        if (isSaturationLevelSupported()) {
            senaCameraSetting = new SenaCameraSetting();
            senaCameraSetting.id = SenaCameraSetting.ID_SATURATION_LEVEL;
            senaCameraSetting.name = owner.getResources().getString(R.string.saturation_level);
            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
            senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
            // The saturation row uses the same -2 to +2 scale as contrast, with the same default
            // of 2, meaning "0".
            senaCameraSetting.intDefaultValue = 2;
            senaCameraSetting.stringDefaultValue = "0";
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 0;
            senaCameraSettingReferenceValue.stringValue = "-2";
            senaCameraSettingReferenceValue.name = "-2";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "-1";
            senaCameraSettingReferenceValue.name = "-1";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 2;
            senaCameraSettingReferenceValue.stringValue = "0";
            senaCameraSettingReferenceValue.name = "0";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 3;
            senaCameraSettingReferenceValue.stringValue = "+1";
            senaCameraSettingReferenceValue.name = "+1";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 4;
            senaCameraSettingReferenceValue.stringValue = "+2";
            senaCameraSettingReferenceValue.name = "+2";
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            settings.add(senaCameraSetting);

        }

        if (isSharpnessLevelSupported()) {
            senaCameraSetting = new SenaCameraSetting();
            senaCameraSetting.id = SenaCameraSetting.ID_SHARPNESS_LEVEL;
            senaCameraSetting.name = owner.getResources().getString(R.string.sharpness_level);
            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
            senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
            // The sharpness default of 2 is the "HIGH" entry, the last of the three levels.
            senaCameraSetting.intDefaultValue = 2;
            senaCameraSetting.stringDefaultValue = "HIGH";
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 0;
            senaCameraSettingReferenceValue.stringValue = "LOW";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.low);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "MEDIUM";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.medium);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 2;
            senaCameraSettingReferenceValue.stringValue = "HIGH";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.high);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            settings.add(senaCameraSetting);

        }

        
        // Added only for the models that isVideoMicrophoneGainSupported accepts. The widths below
        // vary by language, and any language not listed keeps the default.
        if (isVideoMicrophoneGainSupported()) {
            senaCameraSetting = new SenaCameraSetting();
            senaCameraSetting.id = SenaCameraSetting.ID_VIDEO_MICROPHONE_GAIN;
            senaCameraSetting.name = owner.getResources().getString(R.string.video_microphone_gain);
            senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
            senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
            
            if (language == LANGUAGE_ENGLISH) {
                senaCameraSetting.viewWidthMain = 65;
            } else if (language == LANGUAGE_GERMAN) {
                senaCameraSetting.viewWidthMain = 65;
            } else if (language == LANGUAGE_SPANISH) {
                senaCameraSetting.viewWidthMain = 70;
            } else if (language == LANGUAGE_FINNISH) {
                senaCameraSetting.viewWidthMain = 68;
            } else if (language == LANGUAGE_FRENCH) {
                senaCameraSetting.viewWidthMain = 70;
            } else if (language == LANGUAGE_ITALIAN) {
                senaCameraSetting.viewWidthMain = 70;
            } else if (language == LANGUAGE_JAPANESE) {
                senaCameraSetting.viewWidthMain = 70;
            } else if (language == LANGUAGE_DUTCH) {
                senaCameraSetting.viewWidthMain = 65;
            } else if (language == LANGUAGE_RUSSIAN) {
                senaCameraSetting.viewWidthMain = 70;
            }

            senaCameraSetting.intDefaultValue = 1;
            senaCameraSetting.stringDefaultValue = "MEDIUM";
            
            if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI) {
                senaCameraSetting.intDefaultValue = 2;
                senaCameraSetting.stringDefaultValue = "HIGH";
            }

            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 0;
            senaCameraSettingReferenceValue.stringValue = "LOW";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.low);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 1;
            senaCameraSettingReferenceValue.stringValue = "MEDIUM";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.medium);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
            senaCameraSettingReferenceValue.intValue = 2;
            senaCameraSettingReferenceValue.stringValue = "HIGH";
            senaCameraSettingReferenceValue.name = owner.getResources().getString(R.string.high);
            senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
            
            settings.add(senaCameraSetting);

        }
        
        
        // The date caption row is added for every model. Its OFF/ON reference values have no name
        // set, unlike the Ambarella on/off rows, which take labels from resources.
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_DATE_CAPTION;
        senaCameraSetting.name = owner.getResources().getString(R.string.date_caption);
        senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_ON_OFF_SWITCH; 
        
        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
        senaCameraSettingReferenceValue.intValue = 0;
        senaCameraSettingReferenceValue.stringValue = "OFF";
        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
        
        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
        senaCameraSettingReferenceValue.intValue = 1;
        senaCameraSettingReferenceValue.stringValue = "ON";
        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
        settings.add(senaCameraSetting);
        
        // The date format row is added only when isDateFormatSupported passes. Its default of 0 is
        // "MDY".
        if (isDateFormatSupported()) {
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.id = SenaCameraSetting.ID_DATE_FORMAT;
	        senaCameraSetting.name = owner.getResources().getString(R.string.date_format);
	        senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
	        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON; 
	        senaCameraSetting.intDefaultValue = 0;
	        senaCameraSetting.stringDefaultValue = "MDY";
	        
	        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
	        senaCameraSettingReferenceValue.intValue = 0;
	        senaCameraSettingReferenceValue.stringValue = "MDY";
	        senaCameraSettingReferenceValue.name = "mm/dd/yyyy";
	        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	        
	        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
	        senaCameraSettingReferenceValue.intValue = 1;
	        senaCameraSettingReferenceValue.stringValue = "DMY";
	        senaCameraSettingReferenceValue.name = "dd/mm/yyyy";
	        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	        
	        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
	        senaCameraSettingReferenceValue.intValue = 2;
	        senaCameraSettingReferenceValue.stringValue = "YMD";
	        senaCameraSettingReferenceValue.name = "yyyy/mm/dd";
	        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	        
	        settings.add(senaCameraSetting);
        }

        // The speaker sound row is added only for these four models; every other index skips it.
        if ((cameraIndexSelected == SenaCameraData.CAMERA_INDEX_X1_PRO) ||
        	(cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO) ||
        	(cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) ||
        	(cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO)) {
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.id = SenaCameraSetting.ID_SPEAKER_SOUND_RECODRDING;
	        senaCameraSetting.name = owner.getResources().getString(R.string.speaker_sound_recording);
	        senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
	        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_ON_OFF_SWITCH; 
	        
	        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
	        senaCameraSettingReferenceValue.intValue = 0;
	        senaCameraSettingReferenceValue.stringValue = "OFF";
	        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	        
	        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
	        senaCameraSettingReferenceValue.intValue = 1;
	        senaCameraSettingReferenceValue.stringValue = "ON";
	        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	        settings.add(senaCameraSetting);
        }
        
        // Auto cam sleep is added for every selected model except ProRide EVO.
        if (cameraIndexSelected != SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
	        senaCameraSetting = new SenaCameraSetting();
	        senaCameraSetting.id = SenaCameraSetting.ID_AUTO_CAM_SLEEP;
	        senaCameraSetting.name = owner.getResources().getString(R.string.auto_cam_sleep);
	        senaCameraSetting.valueType = SenaCameraSetting.VALUE_TYPE_INT;
	        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_ON_OFF_SWITCH; 
	        
	        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
	        senaCameraSettingReferenceValue.intValue = 0;
	        senaCameraSettingReferenceValue.stringValue = "OFF";
	        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	        
	        senaCameraSettingReferenceValue = new SenaCameraSettingReferenceValue();
	        senaCameraSettingReferenceValue.intValue = 1;
	        senaCameraSettingReferenceValue.stringValue = "ON";
	        senaCameraSetting.referenceValues.add(senaCameraSettingReferenceValue);
	        settings.add(senaCameraSetting);
        }
		
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = "";
        settings.add(senaCameraSetting);

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_WIFI_SETTINGS;
        senaCameraSetting.type = SenaCameraSetting.TYPE_OPERATION;
        senaCameraSetting.name = owner.getResources().getString(R.string.wifi_settings);
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_OPERATION_TEXT_VIEW; 
        settings.add(senaCameraSetting);

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = "";
        settings.add(senaCameraSetting);

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_FORMAT_SD_CARD;
        senaCameraSetting.type = SenaCameraSetting.TYPE_OPERATION;
        senaCameraSetting.name = owner.getResources().getString(R.string.format_sd_card);
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_OPERATION_GENERAL; 
        senaCameraSetting.viewWidthMain = 90;
        
        settings.add(senaCameraSetting);

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = "";
        settings.add(senaCameraSetting);
        
        
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_CAMERA_FIRMWARE_VERSION;
        senaCameraSetting.type = SenaCameraSetting.TYPE_OPERATION;
        senaCameraSetting.name = owner.getResources().getString(R.string.camera_firmware_version);
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_OPERATION_GENERAL; 
        // Reads camera.version, so camera must be non-null. French and Japanese get width 80;
        // every other language gets 75.
        senaCameraSetting.stringDefaultValue = camera.version.getVersionString(false);
        
        if (language == LANGUAGE_FRENCH) {
            senaCameraSetting.viewWidthMain = 80;
        } else if (language == LANGUAGE_JAPANESE) {
            senaCameraSetting.viewWidthMain = 80;
        } else {
            senaCameraSetting.viewWidthMain = 75; 
        }
        
        
        settings.add(senaCameraSetting);

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = "";
        settings.add(senaCameraSetting);
        
        
        // Unlike setAmbarellaSettings, these wifi rows are appended without checking whether
        // wifiSettings is already empty.
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = "";
        wifiSettings.add(senaCameraSetting);    		 		 

        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_WIFI_SSID;
        senaCameraSetting.name = owner.getResources().getString(R.string.ssid);
        senaCameraSetting.description = owner.getResources().getString(R.string.ssid_description);
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_EDIT_TEXT;
        
        if (language == LANGUAGE_SPANISH) {
        	senaCameraSetting.viewWidthMain = 55;
        }  else  if (language == LANGUAGE_FRENCH) {
        	senaCameraSetting.viewWidthMain = 40;
        }  else  if (language == LANGUAGE_ITALIAN) {
        	senaCameraSetting.viewWidthMain = 55;
        } else {
        	senaCameraSetting.viewWidthMain = 38;
        }
        senaCameraSetting.stringDefaultValue = "SENA X1 PRO";
        senaCameraSetting.valueMin = 4;
        senaCameraSetting.valueMax = 20;
        senaCameraSetting.regularExpression = "^[A-Za-z0-9\\-][A-Za-z0-9 \\-]{2,18}[A-Za-z0-9\\-]$";
        senaCameraSetting.regularExpressionMessage = owner.getResources().getString(R.string.ssid_description);
        senaCameraSetting.regularExpressionType = SenaCameraSetting.REGULAR_EXPRESSION_TYPE_AFTER_CHANGE;
        wifiSettings.add(senaCameraSetting);
 
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = "";
        wifiSettings.add(senaCameraSetting);
 
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.id = SenaCameraSetting.ID_WIFI_ENCRYPTION_KEY;
        senaCameraSetting.name = owner.getResources().getString(R.string.encryption_key);
        senaCameraSetting.description = owner.getResources().getString(R.string.encryption_key_description);
        senaCameraSetting.viewType = SenaCameraSetting.VIEW_TYPE_EDIT_TEXT;
        senaCameraSetting.viewWidthMain = 38;
        senaCameraSetting.stringDefaultValue = "sena0000";
        senaCameraSetting.valueMin = 8;
        senaCameraSetting.valueMax = 19;
        senaCameraSetting.regularExpression = "[A-Za-z0-9]{8,19}";
        senaCameraSetting.regularExpressionMessage = owner.getResources().getString(R.string.encryption_key_description);
        senaCameraSetting.regularExpressionType = SenaCameraSetting.REGULAR_EXPRESSION_TYPE_AFTER_CHANGE;
        wifiSettings.add(senaCameraSetting);
 
        senaCameraSetting = new SenaCameraSetting();
        senaCameraSetting.name = "";
        wifiSettings.add(senaCameraSetting);
 

	}

	/**
	 * Searches settings first and, only if no row there has the id, then wifiSettings, returning
	 * the first match or -1. The returned index belongs to whichever list matched. For example,
	 * ID_WIFI_SSID gives 1 and ID_WIFI_ENCRYPTION_KEY gives 3 in wifiSettings, provided no row in
	 * settings carries the same id.
	 */
	public int getSettingIndexWithID(int id) {
		
		int i;
		int index = -1;
		
		for (i = 0; i < settings.size(); i++) {
			if (settings.get(i).id == id) {
				index = i;
				break;
			}
		}
		
		if (index == -1) {
			for (i = 0; i < wifiSettings.size(); i++) {
				if (wifiSettings.get(i).id == id) {
					index = i;
					break;
				}
			}
		}

		return index;
	}
	
	/**
	 * An empty list returns false, so "all selected" is never reported when there is nothing to
	 * select.
	 */
	public boolean checkAllMediasSelected() {
		
		if (medias.size() < 1) return false;
		
		int i;
		for (i = 0; i < medias.size(); i++) {
			if (medias.get(i).selected == false) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns true on the first selected media. An empty list returns false.
	 */
	public boolean checkAnyMediaSelected() {
		
		int i;
		for (i = 0; i < medias.size(); i++) {
			if (medias.get(i).selected == true) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sets the same flag on every media; an empty list is left unchanged.
	 */
	public void selectAllMedia(boolean selected) {
		
		for (int i = 0; i < medias.size(); i++) {
			medias.get(i).selected = selected; 
		}
		
	}
	
	/**
	 * Inserts newMedia so that medias stays in descending order of the time string, with ties
	 * ordered by descending name. A null time or name counts as the empty string, so such entries
	 * sort after every non-empty one.
	 */
	public void addMediaToMedias(SenaCameraMedia newMedia) {
		// add by timestamp
		
		String newMediaString;
		String mediaString;
		String newMediaName;
		String mediaName;
		
		newMediaString = newMedia.time;
		if (newMediaString == null) newMediaString = "";
		newMediaName = newMedia.name;
		if (newMediaName == null) newMediaName = "";
		int result;
		
		int index = 0;
		for (index = 0; index < medias.size(); index++) {
			mediaString = medias.get(index).time;
			if (mediaString == null) mediaString = "";
			mediaName = medias.get(index).name;
			if (mediaName == null) mediaName = "";
			// The comparison is lexicographic, not numeric. For example, "9" compares above "10",
			// so the order is chronological only if every time string uses the same fixed-width
			// format.
			result = newMediaString.compareTo(mediaString);
			if (result > 0) {
				// The new media goes before the first entry whose time is smaller. Example:
				// inserting time "2" into ["3", "1"] skips "3" and lands at index 1, giving ["3",
				// "2", "1"].
				medias.add(index, newMedia); 
				return;
			} else if (result == 0) {
				// With equal times, >= places the new media before an entry with an equal name.
				// Among duplicates, the most recently added therefore comes first.
				if (newMediaName.compareTo(mediaName) >= 0) {
					medias.add(index, newMedia); 
					return;
				}
			}
		}
		
		// Reached when the list is empty or every existing time is larger, so the new media goes
		// at the end.
		medias.add(newMedia);
	}
	
	/**
	 * Turns each name in ambaMediaFiles into a new media, appends it to medias and sorts the list.
	 * medias is not cleared here, so initializeMedias or clearMedias must have emptied it
	 * beforehand to avoid duplicates.
	 */
	public void setMediasFromAmbaMediaFiles() {
		
		Log.i("devB", "------------------- Media Files ------------------------" );
		
		for(int i=0; i<ambaMediaFiles.size(); i++)
		{
		    	
		    Log.i( "devB", "" + i + ":" + ambaMediaFiles.get(i) );
		    
		    SenaCameraMedia e = new SenaCameraMedia();
		    
		    e.name = ambaMediaFiles.get(i);
		    // ambarellaFileName must be non-null after this call. The sort below dereferences it,
		    // and a null there throws NullPointerException during Collections.sort.
		    e.setAmbarellMediaWithName();

		    Log.i( "devB", "" + e.name + "/" + e.type + "/" + e.ambarellaFileName );

		    // Every cached entry with the same name gets copyThis called on it, with the new media
		    // as the argument. The loop does not break, so duplicate names in the cache are all
		    // visited.
		    for(int j=0; j<mediasCached.size(); j++) {
		    	if(e.name.equals( mediasCached.get(j).name )) {
		    		mediasCached.get(j).copyThis(e);
		    	}
		    }
		    
		    // The new media is appended whether or not a cached match was found.
		    medias.add(e);
		}
		
		Log.i( "devB", "------------------- END Media Files ---------------------" );
		
		// Negating compareTo reverses the natural order. For example, "B" against "A" gives a
		// positive result, which becomes negative, so "B" comes first.
		Comparator<SenaCameraMedia> reverseOrder = new Comparator<SenaCameraMedia>() {

			  @Override
			  public int compare(SenaCameraMedia o1, SenaCameraMedia o2) {
			    return o1.ambarellaFileName.compareTo(o2.ambarellaFileName) * -1;
			  }
			};
		
		// Collections.sort is stable, so entries with equal ambarellaFileName keep the order in
		// which they were appended.
		Collections.sort(medias, reverseOrder);
		
		// The message is sent only after sorting, and only when owner.mode is MODE_MEDIA.
		if(owner.mode == MainActivity.MODE_MEDIA) {
			FragmentMedia.newInstance().sendMessageOfThreadBitmap();
		}
		
	}
		
	/**
	 * Turns an option value for the settingId given as a decimal string into a display label built
	 * from resource strings. Any value or id with no rule is returned unchanged. settingId must be
	 * non-null, because equals is called on it.
	 */
	public String getNovaOptionName(String settingId, String optionValue) {
	
		String translatedOptionName = optionValue;
				
		if(settingId.equals("14")) {
			// Only the id "14" branch compares case-sensitively with equals; every other branch
			// uses equalsIgnoreCase. A null optionValue throws NullPointerException in these
			// branches.
			if (optionValue.equals(owner.getResources().getString(R.string.nova_setting_option_single_shot))) {
				translatedOptionName = owner.getResources().getString(R.string.single_shot);
			} else if (optionValue.equals(owner.getResources().getString(R.string.nova_setting_option_burst_shot))) {
				translatedOptionName = owner.getResources().getString(R.string.burst_shot);
			}
		} else if(settingId.equals("4")) {
			if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.nova_setting_option_normal_recording_mode))) {
				translatedOptionName = owner.getResources().getString(R.string.normal_recording_mode);
			} else if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.nova_setting_option_timelapse_recording_mode))) {
				translatedOptionName = owner.getResources().getString(R.string.timelapse_mode);
			} else if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.nova_setting_option_loop_recording_mode))) {
				translatedOptionName = owner.getResources().getString(R.string.loop_recording_mode);
			}
		} else if(settingId.equals("5")) {
			if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.nova_Setting_option_movie_size_2560x1440P30))) {
				translatedOptionName = owner.getResources().getString(R.string.ambarella_setting_option_video_resolution_2560x1440_30P_name);
			} else if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.nova_Setting_option_movie_size_1920x1080P60))) {
				translatedOptionName = owner.getResources().getString(R.string.ambarella_setting_option_video_resolution_1920x1080_60P_name);
			} else if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.nova_Setting_option_movie_size_1920x1080P30))) {
				translatedOptionName = owner.getResources().getString(R.string.ambarella_setting_option_video_resolution_1920x1080_30P_name);
			}
		} else if(settingId.equals("12")) {
			try {
				// Example: "10" gives 10, which is greater than 1, so the label becomes "10"
				// followed by the unit_secs string. "1", "0" and any negative number use unit_sec
				// instead.
				int vlaue = Integer.parseInt(optionValue);
				if (vlaue > 1) {
					translatedOptionName = String.format("%s%s", optionValue, owner.getResources().getString(R.string.unit_secs));
				} else {
					translatedOptionName = String.format("%s%s", optionValue, owner.getResources().getString(R.string.unit_sec));
				}
			} catch (Exception e) {
				// A non-numeric value, such as a word, or a null optionValue makes parseInt throw
				// NumberFormatException. The catch then returns the value unchanged.
				translatedOptionName = optionValue;
			}
		} else if(settingId.equals("13")) {
			if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.ambarella_setting_option_video_microphone_gain_low))) {
				translatedOptionName = owner.getResources().getString(R.string.low);
			} else if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.ambarella_setting_option_video_microphone_gain_medium))) {
				translatedOptionName = owner.getResources().getString(R.string.medium);
			} else if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.ambarella_setting_option_video_microphone_gain_high))) {
				translatedOptionName = owner.getResources().getString(R.string.high);
			}
		} else if(settingId.equals("6")) {
		} else if(settingId.equals("17")) {
		} else if(settingId.equals("8")) {
			// For id "8", only the 5min option is translated, into two resource strings joined
			// together; any other value stays as given. The ids "6" and "17" above also leave the
			// value unchanged.
			if (optionValue.equalsIgnoreCase(owner.getResources().getString(R.string.nova_Setting_option_auto_cam_sleep_5min))) {
				translatedOptionName = String.format("%s%s", owner.getResources().getString(R.string.nova_Setting_option_auto_cam_sleep_5), owner.getResources().getString(R.string.unit_mins));
			}
		}
		
		return translatedOptionName;
	}

}
