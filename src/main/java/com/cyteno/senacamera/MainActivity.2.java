package com.cyteno.senacamera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.data.SenaCameraSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.io.model.Frame;
import org.jcodec.common.AndroidUtil;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Drives the camera as a chain of request/response steps. Each numbered handler case parses the
 * reply to one request type and, on success, starts the next with AsyncTaskRequest.setType. The
 * shared failure path resets to not-connected, hides the progress bar and selects drawer item 1.
 * For example, in settings modes reading battery (10) requests 1, and 1 then requests 8.
 */
public class MainActivity extends FragmentActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
	/////////////////////////////////////////////////////////
	private final int HANDLER_THREAD_TIME = 				1001;
	private final int HANDLER_THREAD_TIME_DOWNLOAD = 	1002;
	private final int HANDLER_DOWNLOAD_START = 			1003;
	private final int HANDLER_THREAD_BITMAP =				1007;
	private final int HANDLER_AMBARELLA_MAKE_TOAST =			1008;
	private final int HANDLER_AMBARELLA_MOVE_TO_DASHBOARD =	1009;
	private final int HANDLER_AMBARELLA_MOVE_TO_MEDIA =		1010;
	private final int HANDLER_AMBARELLA_FRAGMENT_SETTINGS_UPDATE =					1011;
	private final int HANDLER_AMBARELLA_FRAGMENT_SETTING_ITEMS_UPDATE =				1012;
	private final int HANDLER_AMBARELLA_FRAGMENT_WIFI_SETTINGS_UPDATE =				1013;
	private final int HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_UPDATE =				1014;
	private final int HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_FINISH_RESUME =		1015;
	private final int HANDLER_AMBARELLA_FRAGMENT_MEDIA_UPDATE =						1016;
	private final int HANDLER_AMBARELLA_FRAGMENT_MEDIA_REQUEST_DELETE_MEDIA =		1017;
	private final int HANDLER_AMBARELLA_FRAGMENT_RTSP_MEDIA_PLAYER_REQUEST_DELETE_MEDIA =	1018;
	private final int HANDLER_AMBARELLA_OPEN_CHECK_FORMAT_SD_CARD =	1019;
	private final int HANDLER_AMBARELLA_OPEN_WARNING_DIALOG =		1020;
	private final int HANDLER_HIDE_PROGRESS_BAR = 1021;

	private final int HANDLER_THREAD_AMBARELLA_RESPONSE_CHECK = 1022;
	private final int HANDLER_AMBARELLA_GET_THUMB_CHECK = 1023;
	private final int HANDLER_AMBARELLA_RESPONSE_CONNECTED = 1024;
	private final int HANDLER_AMBARELLA_RESPONSE_DISCONNECTED = 1025;
	private final int HANDLER_AMBARELLA_RESPONSE_COMMAND = 1026;
	private final int HANDLER_AMBARELLA_RESPONSE_DATA = 1027;

	private final int HANDLER_SHOW_PROGRESS_BAR = 2000;
	//////////////////////////////////////////////////////////
	// fragments
	public 	NavigationDrawerFragment navigationDrawerFragment;
	//////////////////////////////////////////////////////////
	public int mode = -1;
	public int orientation = 1;
	public int modePrevious = -1;
	/////////////////////////////////////////////////////////
	public int statusWifi = 0;	
	/////////////////////////////////////////////////////////
	public int statusCamera = 0;	
	public int statusProgressBar = 0;
	////////////////////////////////////////////////////////
	public SenaCameraData data;
	/**
	 * Static so that handler code can reach getExternalFilesDir through the class.
	 */
	private static Context context;
	////////////////////////////////////////////////////////
	// camera info
	public Date cameraTime;
	////////////////////////////////////////////////////////
	// recording
	public long uptimeRecording;
	public long timeRecording;
	public int callThreadBitmap;
	////////////////////////////////////////////////////////
	// check thread
	public boolean serviceAmbarellaStarted;
	public int ambarellaDataChannelType = -1;
	public int ambarellaNotificationRequest = -1;
	public int ambarellaRequest = -1;
	public int ambarellaStopResetVF = -1;
	public String ambarellaType = null;
	public String ambarellaParam = null;
	public int ambarellaToken = 0;
	public int ambarellaFolderIndex = 0;
	public int ambarellaFileIndex = 0;
	/**
	 * Accumulates thumbnail bytes until their count equals ambarellaGetThumbSize, when the md5
	 * check can run.
	 */
	public ByteArrayOutputStream ambarellaData = new ByteArrayOutputStream();
	public long ambarellaGetThumbSize = 0;
	public String ambarellaGetThumbMd5sum = "";
	public String ambarellaResponseBuffer = "";
	// data
	public String sensorMode = "";
	public String uiMode = "";
	////////////////////////////////////////////////////////
	// threads
	private ThreadAmbarellaCommand threadAmbarellaCommand = null;
	private ThreadAmbarellaData threadAmbarellaData = null;
	/////////////////////////////////////////////////////////
	// broadcast receiver
	BroadcastReceiver broadcastReceiver = null;
	/////////////////////////////////////////////////////////
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// handle message
			boolean ret = false;

			// Set only in mode 9, from the selected setting.
			int requestId = -1;

			switch(msg.what) {
			case 1: {
				String responseBuffSetWifi =  (String)msg.obj;
				// create lines
				if(responseBuffSetWifi != null) {
					String lines[] = responseBuffSetWifi.split(System.getProperty("line.separator"));
					// ssid, encryption key는 차례로 저장 됨
					String ssid_enc = null;
					String keyword_enc = null;
					// Lines come in triples: a header, a status line, and key=value. i+2 < length
					// drops a trailing partial triple. Only triples whose status contains "OK" are
					// used, and a later triple overrides an earlier one for the same key.
					for(int i=0; i+2 < lines.length; i+=3) {
						// 다음 순서 검사하여, OK일 경우에만 처리한다.
						if(lines[i+1].contains("OK")) {
							// The limit of 2 keeps any further '=' in the value. For example,
							// "a=b=c" gives key "a" and value "b=c".
							String[] pfields = lines[i+2].split("=", 2);
							if(pfields.length == 2){
								if(pfields[0].equalsIgnoreCase(CameraCommand.PROPERTY_SSID)) {
									ssid_enc = pfields[1];
								} else if(pfields[0].equalsIgnoreCase(CameraCommand.PROPERTY_ENCRYPTION_KEY)) {
									keyword_enc = pfields[1];
								}
							}
						}
					}
					// Both the SSID and the key must be found. Otherwise ret stays false and the
					// camera is treated as disconnected.
					if(ssid_enc != null && keyword_enc != null) {
						// replace the original value
						int idx = -1;
						SenaCameraSetting setting = null;
						// ssid
						idx = data.getSettingIndexWithID(1);
						if(idx > -1 && idx < data.wifiSettings.size()) {
							setting = data.wifiSettings.get(idx);
							// The original and current values are set to the same string just
							// read, so they agree after every read.
							setting.stringOrigValue = ssid_enc;
							setting.stringCurrentValue = setting.stringOrigValue;
						}
						// password
						idx = data.getSettingIndexWithID(2);
						if(idx > -1 && idx < data.wifiSettings.size()) {
							setting = data.wifiSettings.get(idx);
							setting.stringOrigValue = keyword_enc;
							setting.stringCurrentValue = setting.stringOrigValue;
						}
						ret = true;
					}
				}

				if(ret == true) {
					if(mode == 7 || mode == 8 || mode == 9) {
						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(8);
						request.execute();
					} else {		
						sendMessageOfHideProgressBar();
						navigationDrawerFragment.selectItem(1);
					}
				} else {	// failed	
					initializeAsCameraNotConnected();
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 2: {
				String responseBuffReadCameraStatusInfo = (String)msg.obj;
				// part by part
				if(responseBuffReadCameraStatusInfo != null) {
					String delim = CameraCommand.PROPERTY_CAMERA_STATUS_RECORD_VALUE;
					String [] fields = responseBuffReadCameraStatusInfo.split(delim);		
					// Exactly two fields means the delimiter occurs once with text after it. Only
					// "Standby" or "Recording" on the following line counts as success.
					if(fields.length == 2)	
					{
						String stmp = fields[1];
						String[] subfields = stmp.split(System.getProperty("line.separator"));
						if(subfields[0].equals("Standby")) {
							setStatusCamera(0);
							ret = true;
						} else if(subfields[0].equals("Recording")) {
							// While recording, callThreadBitmap is set to -1. Case 103 sets it
							// back to 0.
							callThreadBitmap = -1;
							setStatusCamera(1);
							ret = true;
						}
					}
					if (ret == true) {
						delim = CameraCommand.PROPETRY_CAMERA_STATUS_MODE_VALUE;
						fields = responseBuffReadCameraStatusInfo.split(delim);	
						if(fields.length == 2) {
							String stmp = fields[1];
							String[] subfields = stmp.split(System.getProperty("line.separator"));
							sensorMode = subfields[0];
							// Any sensor mode other than "Videomode" still succeeds but leaves
							// uiMode unchanged.
							if(sensorMode.equals("Videomode")) {
								uiMode = "VIDEO";
							} 
						} else {
							ret = false;
						}
					}
				}

				if(ret == true) {
					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(3);
					request.execute();
				} else {
					// failed
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 3: {
				String responseBuffReadDuration = (String)msg.obj;
				if(responseBuffReadDuration != null) {
					ret = true;
					// Only a null reply fails. While recording, a missing, unparsable or
					// non-positive start time is ignored.
					if(statusCamera == 1) {
						String delim = CameraCommand.PROPERTY_RECORD_STATUS_TS;
						String [] fields = responseBuffReadDuration.split(delim);
						if(fields.length == 2) {
							String stmp = fields[1];
							String[] subfields = stmp.split(System.getProperty("line.separator"));
							try {
								long recordStart = Long.parseLong(subfields[0]);
								if(recordStart > 0) {
									setTimeRecording(recordStart);
								}
							} catch(Exception ee) {
							}
						}
					}
				}

				if(ret == true) {
					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(10);
					request.execute();
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 4: {
				String responseBuffOverwrite = (String)msg.obj;
				break;
			}
			case 5: {
				String responseBuffReadTime = (String)msg.obj;
				if(responseBuffReadTime != null) {		
					try {
						String delim = CameraCommand.PROPERTY_TIMESTAMP_YEAR_VALUE;
						String [] fields = responseBuffReadTime.split(delim);
						// Each of the six keys must be present. A missing one makes fields[1]
						// throw, the outer catch leaves ret false, and the camera is treated as
						// disconnected.
						String[] subfields = fields[1].split(System.getProperty("line.separator"));
						int year = Integer.valueOf(subfields[0]);	
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_MONTH_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int mon = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_DAY_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int day = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_HOUR_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int hour = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_MINUTE_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int min = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_SECOND_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int sec = Integer.valueOf(subfields[0]);	
						//
						SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						try {
							// Every component is zero-padded to the pattern's width, so 5 becomes
							// "05" and a year of 7 becomes "0007".
							String stimestamp = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, mon, day, hour, min, sec);
							// SimpleDateFormat is lenient by default, so out-of-range parts roll
							// over instead of failing. A ParseException keeps the previous
							// cameraTime and still counts as success.
							cameraTime = dformat.parse(stimestamp); // Date formatting
						} catch (ParseException e) {
							e.printStackTrace();
						}
						ret = true;
					} catch(Exception e) {
					}
				}

				if(ret == true) {
					if (mode == 10) {
						// send request
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(2);
						request.execute();
					} else {
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);
					}
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 6: {
				String responseBuffReadPreviewUrl = (String)msg.obj;
				if(mode == 10) {
					FragmentLivePreview fr = FragmentLivePreview.newInstance();
					String previewHost = fr.livePreviewUrl;
					// MJPEG is used unless the camera reports an RTSP stream type
					String previewUrl = "http://" + previewHost + "/cgi-bin/liveMJPEG";
					if(responseBuffReadPreviewUrl != null) {
						try {
							String delim = CameraCommand.PREPERTY_RTSP_AV_VALUE;
							String [] fields = responseBuffReadPreviewUrl.split(delim);
							String[] subfields = fields[1].split(System.getProperty("line.separator"));
							int avof = Integer.valueOf(subfields[0]);
							switch(avof)
							{
							case 4:
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/av4"; 
								break;
							case 3: 
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/av2"; 
								break;
							case 2: 
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/v1"; 
								break;
							case 1: 
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/av1";
								break;
							default:
								break;
							}
						} catch(Exception e) {
						}
						fr.livePreviewUrl = previewUrl;
						ret = true;
					}

					if(ret == true) {
						// send request
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(5);
						request.execute();
					} else {
						// failed	
						initializeAsCameraNotConnected();
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);
					}
				} else {
					// no action
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 7: {
				String responseBuffReadPlayList = (String)msg.obj;
				break;	
			}
			case 8: {
				String responseBuffReadStorageInfo = (String)msg.obj;
				if(responseBuffReadStorageInfo != null) {		
					try {
						// Every key searched for below must be present in the reply, or fields[1]
						// throws and the whole read fails.
						String delim = "SD0=";
						String [] fields = responseBuffReadStorageInfo.split(delim);
						String[] subfields = fields[1].split(System.getProperty("line.separator"));
						data.camera.sd0Status = SenaCameraCamera.getSd0StatusFromString(subfields[0]);

						int idxSetting;
						// Once set, all remaining blocks are skipped and the exception below turns
						// the read into a failure.
						boolean bApplyDataToSettingsError = false;
						////////////////////
						// video mode
						delim = "VideoMode=";
						fields = responseBuffReadStorageInfo.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						//
						idxSetting = data.getSettingIndexWithID(4);
						if(idxSetting > -1 && idxSetting < data.settings.size()) {	
							int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
							// A value outside the setting's reference list falls back to the
							// setting's default. Both the string and int forms are rewritten, and
							// original equals current afterwards.
							if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
								data.settings.get(idxSetting).stringCurrentValue = subfields[0];
								data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
								data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
								data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

							} else {
								data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
								data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
								data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
								data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
							}
							data.currentIndexVideoModeView = SenaCameraData.getViewIndexFromVideoModeIndex(data.settings.get(idxSetting).intCurrentValue);
							// Valid view indexes are 0 to 10. Anything else falls back to 5.
							if(data.currentIndexVideoModeView <= -1 || data.currentIndexVideoModeView >= 11) {
								data.currentIndexVideoModeView = 5;
							}
						} else {
							bApplyDataToSettingsError = true;
						}
						////////////////////
						// video resolution
						if(bApplyDataToSettingsError == false) {
							delim = "VideoRes=";
							fields = responseBuffReadStorageInfo.split(delim);
							subfields = fields[1].split(System.getProperty("line.separator"));	
							//
							idxSetting = data.getSettingIndexWithID(5);
							if(idxSetting > -1 && idxSetting < data.settings.size()) {							
								int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
								if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
									data.settings.get(idxSetting).stringCurrentValue = subfields[0];
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

								} else {
									data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
								}
							} else {
								bApplyDataToSettingsError = true;
							}
						}
						////////////////////
						// whitebalance
						if(bApplyDataToSettingsError == false) {
							// Optional settings are read only when the camera supports them. Their
							// keys are then required in the reply.
							if(data.isWhiteBalanceSupported()) {
								delim = "AWB=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(18);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {							
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// contrast level
						if(bApplyDataToSettingsError == false) {
							if(data.isContrastLevelSupported()) {
								delim = "ContrastLevel=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(19);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {							
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// saturation level
						if(bApplyDataToSettingsError == false) {
							if(data.isSaturationLevelSupported()) {
								delim = "SaturationLevel=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(20);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						/////////////////////
						// sharpness level
						if(bApplyDataToSettingsError == false) {
							if(data.isSharpnessLevelSupported()) {
								delim = "SharpnessLevel=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(21);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// video quality
						if(bApplyDataToSettingsError == false) {
							if(data.isVideoQualitySupported()) {
								delim = "VideoQuality=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(16);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// hd timelapse
						if(bApplyDataToSettingsError == false) {
							if(data.cameraIndexSelected == 2) {
								delim = "VRTimelapseSec=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(12);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// microphone gain
						if(bApplyDataToSettingsError == false) {
							if(data.isVideoMicrophoneGainSupported()) {
								delim = "MicGain=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(13);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}	
						}
						////////////////////
						// date caption
						if(bApplyDataToSettingsError == false) {
							delim = "DateCaption=";
							fields = responseBuffReadStorageInfo.split(delim);
							subfields = fields[1].split(System.getProperty("line.separator"));	
							//
							idxSetting = data.getSettingIndexWithID(6);
							if(idxSetting > -1 && idxSetting < data.settings.size()) {
								int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
								if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
									data.settings.get(idxSetting).stringCurrentValue = subfields[0];
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
								} else {
									data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
								}
							} else {
								bApplyDataToSettingsError = true;
							}
						}
						////////////////////
						// time format
						if(bApplyDataToSettingsError == false) {
							if(data.isDateFormatSupported()) {
								delim = "TimeFormat=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(17);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// voice recording
						if(bApplyDataToSettingsError == false) {
							// Camera indexes 0 to 3 carry a voice recording key.
							if((data.cameraIndexSelected == 3) || (data.cameraIndexSelected == 1) || (data.cameraIndexSelected == 0) || (data.cameraIndexSelected == 2)) {	
								delim = "SpkSndRecord=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(7);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}		
						////////////////////
						// power saving
						if(bApplyDataToSettingsError == false) {
							// Every camera except index 8 carries a PowerSaving key.
							if(data.cameraIndexSelected != 8) {
								delim = "PowerSaving=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(8);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////
						if(bApplyDataToSettingsError) {
							throw new Exception();
						} else {
							ret = true;
						}
					} catch(Exception e) {
					}
				}

				if(ret == true) {
					if(mode == 0 || mode == 1) {
						sendMessageOfHideProgressBar();
						navigationDrawerFragment.selectItem(1);

						// Both checks are independent. Status 3 offers to format the card and
						// status 5 warns that it is full.
						if(data.camera.sd0Status == 3) {
							openCheckFormatSDCard();
						}
						if(data.camera.sd0Status == 5) {
							sendMessageOfAmbarellaOpenWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
						}
					} else if (mode == 7) {
						FragmentSettings ftmp = FragmentSettings.newInstance();
						ftmp.updateFragment();

						// close wait dialog
						sendMessageOfHideProgressBar();
					} else if (mode == 8) {
						FragmentWifiSettings ftmp = FragmentWifiSettings.newInstance();
						ftmp.updateFragment();		

						// close wait dialog
						sendMessageOfHideProgressBar();
					} else if(mode == 9) {
						SenaCameraSetting setting = (SenaCameraSetting) data.getSettings().get(data.settingIndexSelected);
						requestId = setting.id;
						// Setting id 5 refreshes after a 1000 ms delay. All other ids refresh at
						// once.
						if(requestId == 5) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									FragmentSettingItems ftmp = FragmentSettingItems.newInstance();
									ftmp.updateFragment();		
									// close wait dialog
									sendMessageOfHideProgressBar();
								}
							}, 1000);
						} else {
							FragmentSettingItems ftmp = FragmentSettingItems.newInstance();
							ftmp.updateFragment();		
							// close wait dialog
							sendMessageOfHideProgressBar();
						}
					} else if(mode == 10) {
						FragmentLivePreview fr = FragmentLivePreview.newInstance();
						// A live preview that has not finished resuming is completed instead of
						// updated.
						if(fr.resumed)
						{
							FragmentLivePreview ftmp = FragmentLivePreview.newInstance();
							ftmp.updateFragment();		
							// close wait dialog
							sendMessageOfHideProgressBar();
						}
						else
						{
							FragmentLivePreview ftmp = FragmentLivePreview.newInstance();
							ftmp.finishResume();
						}
					} else {
						// no action
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);
					}
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 9: {
				String responseBuffReadFwVersion = (String)msg.obj;
				String cam_type = null;
				int cam_id = -1;
				String cam_version = null;
				String cam_name = null;
				if(responseBuffReadFwVersion != null) {
					try {
						ByteArrayInputStream in_s = new ByteArrayInputStream(responseBuffReadFwVersion.getBytes("UTF-8"));
						XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = parserFactory.newPullParser();
						parser.setInput(in_s, null);  
						int parserEvent = parser.getEventType();
						String curTag = null;
						while (parserEvent != XmlPullParser.END_DOCUMENT)
						{
							switch (parserEvent) {
							case XmlPullParser.START_TAG:
								curTag = parser.getName();
								break;
							case XmlPullParser.TEXT:
								// Only the first text of each tag is kept. END_TAG clears curTag
								// so that whitespace between elements is not taken as a value.
								if(curTag != null && curTag.equals("fwversion") && cam_version == null) {
									cam_version = parser.getText();
								} else if(curTag != null && curTag.equals("modelname") && cam_name == null) {
									cam_name = parser.getText();
								} else if(curTag != null && curTag.equals("modelid") && cam_type == null) {
									cam_type = parser.getText();
								}
								break;						
							case XmlPullParser.END_TAG:
								curTag = null;
								break;
							default:
								break;
							}
							parserEvent = parser.next();
						}
						ret = true;
					} catch(Exception e) {
					}
				}

				// A reply that is null or fails to parse starts the command thread, if it has not
				// already started, instead of disconnecting.
				if(ret == false) {
					if(serviceAmbarellaStarted == false) {
						startThreadAmbarellaCommand();
					}
				} else {	
					try {
						// An unparsable model id leaves cam_id at -1. A null cam_type makes the
						// comparisons below throw, which disconnects.
						cam_id = Integer.parseInt(cam_type);
					} catch(Exception ee) {
					}
					// In modes 0 and 1, data is reset before the new camera object replaces the
					// old one.
					if((mode == 0) || (mode == 1)) {
						data.initializeAsCameraNotConnected();
					}
					data.camera = new SenaCameraCamera(cam_name, cam_id, cam_version);
					try {
						if(cam_type.equals(getResources().getString(R.string.x1_pro_id))) {
							data.cameraIndexSelected = 3;
						} else if(cam_type.equals(getResources().getString(R.string.prism_tube_wifi_id))) {
							data.cameraIndexSelected = 4;
						} else if(cam_type.equals(getResources().getString(R.string.l0c_pro_id))) {
							data.cameraIndexSelected = 2;
						} else if(cam_type.equals(getResources().getString(R.string.momentum_inc_pro_id))) {
							data.cameraIndexSelected = 0;
						} else if(cam_type.equals(getResources().getString(R.string.proride_evo_cam_id))) {
							data.camera.name = getResources().getString(R.string.proride_evo_cam);
							data.cameraIndexSelected = 8;
						} else {
							// Any unrecognised model id falls back to index 1, with the name taken
							// from resources.
							data.camera.name = getResources().getString(R.string.momentum_pro);
							data.cameraIndexSelected = 1;
						}

						AsyncTaskRequest request = new AsyncTaskRequest();
						// After identification the next step is 107, which sets the camera's date
						// and time.
						request.setType(107);
						request.execute();
					} catch(Exception e) {
						initializeAsCameraNotConnected();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);
					}
				}
				break;
			}
			case 10: {
				String responseBuffReadBatteryLevel = (String)msg.obj;
				if(responseBuffReadBatteryLevel != null) {
					ret = true;
					String delim = CameraCommand.PROPERTY_CAMERA_BATTERY_LEVEL_VALUE;
					String [] fields = responseBuffReadBatteryLevel.split(delim);		
					// An unparsable battery level keeps the previous value. Only a null reply
					// fails.
					if(fields.length == 2)
					{
						String stmp = fields[1];
						String[] subfields = stmp.split(System.getProperty("line.separator"));
						try {
							data.camera.batteryLevel = Integer.parseInt(subfields[0]);
						} catch(Exception e) {
						}
					}
				}

				if(ret == true) {
					if(mode == 0 || mode == 1) {
						// In modes 0 and 1, settings are rebuilt before reading them back with
						// request 8.
						data.setSettings();

						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(8);
						request.execute();
					} else if(mode == 7 || mode == 8 || mode == 9) {
						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(1);
						request.execute();
					} else if(mode == 10) {
						FragmentLivePreview fr = FragmentLivePreview.newInstance();
						if(fr.resumed)
						{
							FragmentLivePreview ftmp = FragmentLivePreview.newInstance();
							ftmp.updateFragment();		
							// close wait dialog
							sendMessageOfHideProgressBar();
							// This break leaves the switch early, so a resumed preview does not
							// re-read settings.
							break;
						}
						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(8);
						request.execute();
					} else {
						// no action
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);
					}
				} else {
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 11:
			case 13: {
				// media list (13: checking only)
				String responseBuffReadMediaList = (String)msg.obj;
				if(responseBuffReadMediaList != null) {
					try{
						ByteArrayInputStream in_s = new ByteArrayInputStream(responseBuffReadMediaList.getBytes("UTF-8"));
						XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = parserFactory.newPullParser();
						parser.setInput(in_s, null);  
						SenaCameraMedia media = null;
						int totalMediaCount = 0;
						int parserEvent = parser.getEventType();
						String curTag = null;
						while (parserEvent != XmlPullParser.END_DOCUMENT)
						{
							switch (parserEvent) {
							case XmlPullParser.START_TAG:
								curTag = parser.getName();
								if(curTag.equals("file")) {
									media = new SenaCameraMedia();
								} else if(curTag.equals("format")) {
									for (int i=0; i<parser.getAttributeCount(); i++) {
										if(parser.getAttributeName(i).equals("time") && media != null) {
											// Running time comes from the "time" attribute of the
											// format tag. It is ignored if it appears before any
											// file element.
											media.runningTime = Float.parseFloat(parser.getAttributeValue(i));
										}
									}
								}
								break;
							case XmlPullParser.TEXT:
								if(curTag != null && curTag.equals("name") && media != null) {
									media.name = parser.getText();

									// Type bits come from the file path and depend on the selected
									// camera index. LOOP sets 1, TIMELAPSE 2, PHOTO 4 and TAGGING
									// 8. Index 9 gets no bits, and indexes not listed match on
									// "X1PRL" in the name.
									if(data.cameraIndexSelected == 1 || data.cameraIndexSelected == 0 || data.cameraIndexSelected == 4 || data.cameraIndexSelected == 8 ) {
										if(media.name.contains("/SD/LOOP/")) {
											media.type |= 1;
										}
									}
									else if(data.cameraIndexSelected == 2) {
										if(media.name.contains("/SD/LOOP/")) {
											media.type |= 1;
										}
										else if(media.name.contains("/SD/PHOTO/")) {
											media.type |= 4;
										}
										else if(media.name.contains("/SD/TIMELAPSE/")) {
											media.type |= 2;
										}
										else if(media.name.contains("/SD/TAGGING/")) {
											media.type |= 8;
										}
									}
									else if(data.cameraIndexSelected != 9) {
										if(media.name.contains("X1PRL")) {
											media.type |= 1;
										}	
									}
								} else if(curTag != null && curTag.equals("format") && media != null) {
									media.format = SenaCameraMedia.strToEnum(SenaCameraMedia.Format.class, parser.getText());
								} else if(curTag != null && curTag.equals("size") && media != null) {
									media.size = Long.parseLong(parser.getText());
								} else if(curTag != null && curTag.equals("attr") && media != null) {
									media.attr = parser.getText();
								} else if(curTag != null && curTag.equals("time") && media != null) {
									media.time = parser.getText();
								} else if(curTag != null && curTag.equals("amount")) {
									totalMediaCount = Integer.parseInt(parser.getText());
								}
								break;
							case XmlPullParser.END_TAG:
								if(parser.getName().equals("file")) {
									if(media != null && media.name != null && media.size != 0 && media.attr != null && media.time != null) {
										// For a check-only list (13), the first complete file
										// becomes the bitmap source and parsing stops at once.
										// Later entries are never read.
										if(msg.what != 11) {
											data.mediaForBitmap = media;
											stopThreadBitmap();
											startThreadBitmap();
											return;
										}
										else {
											// A cached entry with the same name hands its bitmap
											// to the new object before it is added, so thumbnails
											// survive a list refresh.
											for(int j=0; j<data.mediasCached.size(); j++ ) {
												if(media.name.equals(data.mediasCached.get(j).name)) {
													data.mediasCached.get(j).copyBitmap(media);
													break;
												}
											}
											data.addMediaToMedias(media);
											media = null;
										}
									} else {
										// One incomplete entry (no name, attr or time, or size 0)
										// fails the whole list. For 11 that disconnects; for 13 it
										// only hides the progress bar.
										throw new SenaCameraMedia.SenaCameraMediaException();
									}
								}
								curTag = null;
								break;
							default:
								break;
							}
							parserEvent = parser.next();
						}
						// a full chunk means more media may follow
						if(totalMediaCount >= 16) {
							if(msg.what == 13) {
								// close wait dialog
								sendMessageOfHideProgressBar();
								return;
							}
							else {
								AsyncTaskRequest request = new AsyncTaskRequest();
								// get next data chunk
								request.intArg1 = data.medias.size();	
								// send to registered service
								request.setType(11);
								request.execute();
								return;
							}
						}
						ret = true;
					}catch(Exception e) {
						if(msg.what == 13) {
							sendMessageOfHideProgressBar();
							return;
						}
					}
				}

				if(ret == true) {
					if(mode == 11) {
						FragmentMedia fragMedia = FragmentMedia.newInstance();
						fragMedia.updateFragment();
						fragMedia.startThreadBitmap();
					} else {
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);
					}
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 101: {
				String responseBuffWriteSSIDPassword =  (String)msg.obj;

				if(mode == 7 || mode == 8 || mode == 9) {
					showProgressBar(2, getResources().getString(R.string.progress_bar_description_writing_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(102);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 102: {
				String responseBuffReadbackSSIDPassword =  (String)msg.obj;
				ret = false;
				if(responseBuffReadbackSSIDPassword != null) {
					// Success requires the reply to begin with "0\nOK\n" exactly. Replies with
					// "\r\n" endings do not match.
					String delim = "0\nOK\n";
					if(responseBuffReadbackSSIDPassword.startsWith(delim)) {
						ret = true;
					}
				}

				if(ret == true) {
					// A successful SSID or password write in the settings modes drops the
					// connection and asks the user to reconnect.
					if(mode == 7 || mode == 8 || mode == 9) {
						// initialize as disconnected
						initializeAsCameraNotConnected();
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);

						// Toast
						Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_reconnect), Toast.LENGTH_SHORT).show();
					} else {
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(1);
					}
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
				}
				break;
			}
			case 103: {
				String responseBuff = (String)msg.obj;
				if(mode == 10) {
					// Error prefixes 716, 718, 719 and 720 each open a warning, and 719 and 720
					// share the full-card message. Request 2 is sent either way.
					if(responseBuff != null && !responseBuff.startsWith("0\nOK\n")) {
						if(responseBuff.startsWith("716")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_no_sd_card));
						} else if(responseBuff.startsWith("718")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_sd_card_error));
						} else if(responseBuff.startsWith("719")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
						} else if(responseBuff.startsWith("720")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
						}
					}
					// clear preview bitmap
					callThreadBitmap = 0;

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(2);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 104: {
				String responseBuffWriteSettingsLevel = (String)msg.obj;
				// close wait dialog
				sendMessageOfHideProgressBar();
				break;
			}
			case 105:
			case 106: {
				String responseBuffIgnored = (String)msg.obj;
				break;
			}
			case 107: {
				String responseBuffSetDateTime =  (String)msg.obj;
				// Only a reply starting with "0\nOK\n" continues the chain to request 2. Anything
				// else disconnects.
				if(responseBuffSetDateTime != null && responseBuffSetDateTime.startsWith("0\nOK\n")) {
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(2);
					request.execute();

					// Toast
					Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_date_set), Toast.LENGTH_SHORT).show();
				}
				else {
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 108:
			case 109:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131: {
				String responseBuffWriteSettingItems = (String)msg.obj;

				// After a setting-item write in mode 9, the status is read again with request 2 so
				// the screen shows the camera's values.
				if(mode == 9) {
					// show progress bar
					showProgressBar(2, getResources().getString(R.string.progress_bar_description_reading_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(2);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 110:
			case 111:
			case 112:
			case 113:
			case 116: {
				String responseBuffWriteSettings = (String)msg.obj;

				// The same re-read follows a settings-page write in mode 7.
				if(mode == 7) {
					// show progress bar
					showProgressBar(2, getResources().getString(R.string.progress_bar_description_reading_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(2);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 114: {
				String responseBuffFormatSDCard = (String)msg.obj;
				// The completion dialog appears only for an OK reply. Mode 1 keeps the current
				// page, while other modes except 7 go back to item 1.
				if(responseBuffFormatSDCard != null && responseBuffFormatSDCard.startsWith("0\nOK\n")) {
					openWarningDialog(getResources().getString(R.string.dialog_message_format_sd_card_completed));
				}

				if(mode == 7) {
					// show progress bar
					showProgressBar(2, getResources().getString(R.string.progress_bar_description_reading_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(2);
					request.execute();
				} else if(mode == 1) {
					// close wait dialog
					sendMessageOfHideProgressBar();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(1);
				}
				break;
			}
			case 115:
			case 117:
			case 118:
			case 119:
			case 120:
			case 122:
			case 123: {
				String responseBuffIgnored = (String)msg.obj;
				break;
			}
			case 121: {
				String responseBuffDeleteMedia = (String)msg.obj;
				// A reply starting with "723" shows the lock warning, but the delete request below
				// still goes ahead.
				if(responseBuffDeleteMedia != null && responseBuffDeleteMedia.startsWith("723")) {
					openWarningDialog(getResources().getString(R.string.dialog_message_file_lock));
				}

				if(mode == 11) {
					FragmentMedia.newInstance().requestDeleteMedia();
				} else {
					sendMessageOfHideProgressBar();
					navigationDrawerFragment.selectItem(11);
				}
				break;
			}
			case HANDLER_THREAD_TIME:
				// An uptimeRecording of 0 means no recorded start, so the elapsed time is 0.
				// Otherwise it is wall-clock time since the start, e.g. started 5000 ms ago gives
				// 5000.
				if(uptimeRecording == 0) {
					timeRecording = 0;
				} else {
					timeRecording = System.currentTimeMillis() - uptimeRecording;
				}
				applyCameraChange(10007);
				break;
			case HANDLER_THREAD_TIME_DOWNLOAD:
				displayDownloadStatus();
				break;
			case HANDLER_DOWNLOAD_START:
				showProgressBarWithButtonOption(2, getResources().getString(R.string.progress_bar_description_downloading_media), 1, 0);
				break;
			// These three download codes are passed on unchanged to completeDownload.
			case 1004:
			case 1005:
			case 1006:
				completeDownload(msg.what);
				break;
			case HANDLER_THREAD_BITMAP:
				if(mode == 10) {
					FragmentLivePreview.newInstance().updateFragment();
				}
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_MAKE_TOAST:
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_AMBARELLA_MOVE_TO_DASHBOARD:
				sendMessageOfHideProgressBar();
				navigationDrawerFragment.selectItem(1);
				break;
			case HANDLER_AMBARELLA_MOVE_TO_MEDIA:
				sendMessageOfHideProgressBar();
				navigationDrawerFragment.selectItem(11);
				break;
			case HANDLER_AMBARELLA_FRAGMENT_SETTINGS_UPDATE:
				FragmentSettings.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_SETTING_ITEMS_UPDATE:
				FragmentSettingItems.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_WIFI_SETTINGS_UPDATE:
				FragmentWifiSettings.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_UPDATE:
				FragmentLivePreview.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_FINISH_RESUME:
				FragmentLivePreview.newInstance().finishResume();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_MEDIA_UPDATE:
				FragmentMedia.newInstance().updateFragment();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_MEDIA_REQUEST_DELETE_MEDIA:
				FragmentMedia.newInstance().requestDeleteMedia();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_RTSP_MEDIA_PLAYER_REQUEST_DELETE_MEDIA:
				FragmentRtspMediaPlayer.newInstance().requestDeleteMedia();
				break;
			case HANDLER_AMBARELLA_OPEN_CHECK_FORMAT_SD_CARD:
				openCheckFormatSDCard();
				break;
			case HANDLER_AMBARELLA_OPEN_WARNING_DIALOG:
				openWarningDialog((String)msg.obj);
				break;
			case HANDLER_HIDE_PROGRESS_BAR:
				hideProgressBar();
				break;
			case HANDLER_THREAD_AMBARELLA_RESPONSE_CHECK:
			case HANDLER_AMBARELLA_RESPONSE_DISCONNECTED:
				initializeAsCameraNotConnected();
				sendMessageOfHideProgressBar();
				navigationDrawerFragment.selectItem(1);
				break;
			case HANDLER_AMBARELLA_GET_THUMB_CHECK:
				// thumbnail is complete: size and md5 must match
				if(ambarellaGetThumbSize > 0 && ambarellaGetThumbMd5sum.length() > 0 && ambarellaData.size() == ambarellaGetThumbSize) {
					try {
						MessageDigest md = MessageDigest.getInstance("MD5");
						md.update(ambarellaData.toByteArray(), 0, ambarellaData.size());
						byte[] digest = md.digest();
						// BigInteger.toString(16) drops leading zero digits. "%32s" pads on the
						// left with spaces, and those become '0'. For example, a digest whose
						// first byte is 0x0f gives 31 hex digits, and padding restores the leading
						// "0". The camera's sum is compared ignoring case.
						if(String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0').equalsIgnoreCase(ambarellaGetThumbMd5sum)
								&& ambarellaFileIndex > -1 && ambarellaFileIndex < data.medias.size()) {
							SenaCameraMedia media = data.medias.get(ambarellaFileIndex);
							// Bit 4 marks photos, whose thumbnail bytes decode as an image.
							// Anything else is treated as a single H.264 frame.
							if((media.type & 4) > 0) {
								// photo: jpeg thumbnail
								byte[] thumbBytes = ambarellaData.toByteArray();
								media.bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(thumbBytes));
								if(SenaCameraMedia.getAspectRatioWith(media.width, media.height) == 1
										&& SenaCameraMedia.getAspectRatioWith(media.bitmap.getWidth(), media.bitmap.getHeight()) == 2) {
									// Trims by one eighth of the decoded height, using integer
									// division. For example, a bitmap 180 high gives an inset of
									// 22.
									media.bitmap = FragmentLivePreview.cropBitmapIn(media.bitmap, 0, media.bitmap.getHeight() / 8);
								}
							} else {
								// video: h264 frame
								ByteBuffer buffer = ByteBuffer.wrap(ambarellaData.toByteArray());
								File externalFilesDir = MainActivity.context.getExternalFilesDir(null);
								try {
									// Opened in append mode, so every video thumbnail is added to
									// the end of the same file in the app's external files
									// directory.
									FileChannel channel = new FileOutputStream(new File(externalFilesDir, "idr3.dat"), true).getChannel();
									int written = channel.write(buffer);
									channel.close();
									System.out.println("ByteBuffer \ub0b4\uc6a9\uc774 \ud30c\uc77c\ub85c \uc131\uacf5\uc801\uc73c\ub85c \ucd9c\ub825\ub418\uc5c8\uc2b5\ub2c8\ub2e4. / "
											+ externalFilesDir.getPath() + " / " + written);
								} catch (IOException e) {
									e.printStackTrace();
									System.err.println("\ud30c\uc77c \ucd9c\ub825 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4: " + e.getMessage());
								}
								((Buffer) buffer).flip();
								H264Decoder decoder = new H264Decoder();
								Frame frame;
								try {
									// The decoder writes into the planes of a 576x320 YUV420
									// picture: 184320 luma samples plus two quarter-size chroma
									// planes. On failure the larger and then the smaller sizes
									// below are tried in turn.
									frame = decoder.decodeFrame(buffer, Picture.create(576, 320, ColorSpace.YUV420).getData());
								} catch (Exception e) {
									try {
										Log.e("zo", "Exception e : " + e.toString());
										((Buffer) buffer).flip();
										frame = decoder.decodeFrame(buffer, Picture.create(864, 480, ColorSpace.YUV420).getData());
									} catch (Exception e1) {
										frame = decoder.decodeFrame(buffer, Picture.create(360, 180, ColorSpace.YUV420).getData());
										Log.e("zo", "Exception e : " + e1.toString());
									}
								}
								media.bitmap = AndroidUtil.toBitmap(frame);
							}
							if(media.bitmap != null) {
								Log.e("zo", "not null bitmap");
								// Every thumbnail ends up 160x160 with filtering off. The media
								// fragment is told only when a bitmap was actually produced.
								media.bitmap = Bitmap.createScaledBitmap(FragmentLivePreview.cropBitmap(media.bitmap), 160, 160, false);
								FragmentMedia.newInstance().sendMessageOfThreadBitmap();
							}
						}
					} catch (NoSuchAlgorithmException e) {
						Log.e("zo", e.toString());
						e.printStackTrace();
					}
					// next thumbnail
					ambarellaFileIndex++;
					ambarellaDataChannelType = -1;
					callAmbaGetThumb();
				}
				break;
			case HANDLER_AMBARELLA_RESPONSE_CONNECTED:
				ambaStartSession(4000);
				break;
			// Camera-change codes 10001 to 10011 are forwarded unchanged, and the timer case above
			// reuses 10007.
			case 10001:
			case 10002:
			case 10003:
			case 10004:
			case 10005:
			case 10006:
			case 10007:
			case 10008:
			case 10009:
			case 10010:
			case 10011:
				applyCameraChange(msg.what);
				break;
			default:
				break;
			}

			return;
		}
	};

	public MainActivity() {
		// all fields are initialized by their declarations
	}
}
