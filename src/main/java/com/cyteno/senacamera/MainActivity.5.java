package com.cyteno.senacamera;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyteno.senacamera.ambarella.AmbaNotification;
import com.cyteno.senacamera.ambarella.AmbaNotificationParamInt;
import com.cyteno.senacamera.ambarella.AmbaResponse;
import com.cyteno.senacamera.ambarella.AmbaResponseGetAllCurrentSettings;
import com.cyteno.senacamera.ambarella.AmbaResponseGetBatteryLevel;
import com.cyteno.senacamera.ambarella.AmbaResponseGetCameraStatus;
import com.cyteno.senacamera.ambarella.AmbaResponseGetDeviceInfo;
import com.cyteno.senacamera.ambarella.AmbaResponseGetFile;
import com.cyteno.senacamera.ambarella.AmbaResponseGetMediaInfo;
import com.cyteno.senacamera.ambarella.AmbaResponseGetRecordTime;
import com.cyteno.senacamera.ambarella.AmbaResponseGetSetting;
import com.cyteno.senacamera.ambarella.AmbaResponseGetSingleSettingOptions;
import com.cyteno.senacamera.ambarella.AmbaResponseGetThumb;
import com.cyteno.senacamera.ambarella.AmbaResponseGetWifiSetting;
import com.cyteno.senacamera.ambarella.AmbaResponseLS;
import com.cyteno.senacamera.ambarella.AmbaResponseSetSetting;
import com.cyteno.senacamera.ambarella.AmbaResponseStartSession;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.data.SenaCameraSetting;
import com.cyteno.senacamera.service.ServiceDownload;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static Context context;
	public SenaCameraData data;

	public int mode;
	
	public static String directoryStoredMedia;

    // Ambarella
	public String ambarellaType;
	public String ambarellaParam;
	public int ambarellaDataChannelType;
	public int ambarellaToken;

	/**
	 * -1 means no pending request. Values 1 to 4 decide which handler message ends the chain in
	 * cases 3, 515 and camera status.
	 */
	public int ambarellaNotificationRequest;
	public int ambarellaCameraSettingIndexSelected;
	public ArrayList<SenaAmbarellaCameraSetting> ambarellaCameraSettings;

	public int ambarellaFolderIndex;
	public int ambarellaFileIndex;
	public long ambarellaGetThumbSize;
	public String ambarellaGetThumbMd5sum;

	boolean downloadCancelled;
	boolean downloadCancelPerformed;
	/**
	 * -1 means no file is selected for download.
	 */
	int downloadIndex;
	int downloadCountCompleted;
	/**
	 * Byte count the current file is expected to reach; it is compared with the reported bytes
	 * sent.
	 */
	long downloadBitsAtIndex;
	long downloadBitsCompleted;
	/**
	 * Bytes written so far for the current file.
	 */
	long downloadBitsCompletedAtIndex;
	Uri item;
	ParcelFileDescriptor descriptor;
	File downloadFile;

	public Date cameraTime;
	public  int callThreadBitmap = 0;




	/**
	 * Handles one buffer from the camera, which may hold several JSON objects back to back. Each
	 * reply moves a request chain on by sending the next request. 257 leads to ambaSetClntInfo(),
	 * 261 to ambaGetDeviceInfo(), 11 to ambaSetCameraClock(), a successful clock set to
	 * ambaGetRecordTime(), and 515 to ambaGetCameraStatus(). mode decides where each chain ends.
	 * Returns false only when a piece is not valid JSON; pieces before it have already been
	 * applied.
	 */
	public boolean applyAmbarellaResponse(String ambaRes)
	{
		// apply response; several JSON objects may arrive back to back
		for (int i = 0; i < ambaRes.split("\\}\\{").length; i++)
		{
			String jsonStr;
			jsonStr = "";
			// Splitting on "}{" drops the braces at each seam, so each piece gets its missing
			// brace back. {"a":1}{"b":2} splits into {"a":1 and "b":2}, and each is completed to a
			// whole object. A single object passes through unchanged.
			if (!ambaRes.split("\\}\\{")[i].startsWith("{"))
			{
				jsonStr += "{";
			}
			jsonStr += ambaRes.split("\\}\\{")[i];
			if (!ambaRes.split("\\}\\{")[i].endsWith("}"))
			{
				jsonStr += "}";
			}

			AmbaResponse ambarella;
			try
			{
				ambarella = new Gson().fromJson(jsonStr, AmbaResponse.class);
			}
			catch (JsonSyntaxException e)
			{
				return false;
			}
			ambarella.log();

			int msgId = ambarella.getMsgId();
			int rval = ambarella.getRval();

			// Notifications (msg_id 7) arrive unrequested, so only a reply to a request stops the
			// response-check thread.
			if (msgId != 7) // not a notification
			{
				stopThreadAmbarellaResponseCheck();
			}

			switch (msgId)
			{
				case 1: // get setting
				{
					// The type is taken from ambarellaType, the type of the last request sent, not
					// from the reply.
					String getSetting = ambarellaType;
					AmbaResponseGetSetting ambaGetSetting = new Gson().fromJson(jsonStr,
							AmbaResponseGetSetting.class);

					if (rval == 0)
					{
						if (getSetting.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)))
						{
							if (mode == 10)
							{
								// Locale.US keeps parsing independent of the device locale. A
								// parse failure leaves cameraTime at its old value, and the chain
								// still continues.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								try {
									cameraTime = simpleDateFormat.parse(ambaGetSetting.getParam());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								ambaGetRecordTime();
							}
							else
							{
								sendMessageOfAmbarellaMoveToDashboard();
							}
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
					else if (!getSetting.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)))
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
				}
				break;

				case 2: // set setting
				{
					String setType = ambarellaType;
					AmbaResponseSetSetting ambaSetSetting = new Gson().fromJson(jsonStr,
							AmbaResponseSetSetting.class);

					if (rval == 0)
					{
						if (ambaSetSetting.getType().equals(
								getResources().getString(R.string.ambarella_setting_id_camera_clock)))
						{
							sendMessageOfAmbarellaMakeToast(getResources().getString(R.string.toast_date_set));
							ambaGetRecordTime();
						}
						else if (mode == 7 || mode == 9)
						{
							ambaResetVF();
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
					else
					{
						// On failure the reply type is not read and ambarellaType is used instead.
						// A failed clock set, or any failed set in modes 7 and 9, still goes on to
						// the record time query.
						if (setType.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)))
						{
							ambaGetRecordTime();
						}
						else if (mode == 7 || mode == 9)
						{
							ambaGetRecordTime();
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
				}
				break;

				case 3: // get all current settings
				{
					if (rval == 0)
					{
						AmbaResponseGetAllCurrentSettings ambaGetAllCurrentSettings = new Gson()
								.fromJson(jsonStr, AmbaResponseGetAllCurrentSettings.class);

						ambaGetAllCurrentSettings.log();

						boolean init;
						// An empty data.settings means a first load, and entries are created in
						// ambarellaCameraSettings. Otherwise existing entries are matched by key
						// and only their values change; keys not already present are dropped.
						if (data.settings.size() > 0)
						{
							init = false;
						}
						else
						{
							init = true;
						}

						ArrayList<HashMap<String, String>> settings = ambaGetAllCurrentSettings
								.getParam();

						for (int j = 0; j < settings.size(); j++)
						{
							HashMap<String, String> setting = settings.get(j);
							Set<String> set = setting.keySet();
							Iterator it = set.iterator();
							while (it.hasNext())
							{
								String key = (String) it.next();
								String value = setting.get(key);

								// Keys in this list never enter ambarellaCameraSettings, on either
								// path.
								if (key.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_default_setting)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_white_balance)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_sharpness_level)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_contrast_level)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_digital_effect)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_exposure)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_saturation_level)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_vignette_correct)))
								{
									// These settings are skipped
								}
								else
								{
									if (init)
									{
										SenaAmbarellaCameraSetting ambarellaCameraSetting = new SenaAmbarellaCameraSetting(key, value);
										ambarellaCameraSetting.setName(getAmbarellaCameraSettingName(key));
										ambarellaCameraSettings.add(ambarellaCameraSetting);
									}
									else
									{
										Log.i("zo", "        2. key=" + key + "/value=" + value);
										for (int index=0; index<ambarellaCameraSettings.size(); index++)
										{
											SenaAmbarellaCameraSetting ambarellaCameraSetting = ambarellaCameraSettings.get(index);
											if (ambarellaCameraSetting.getKey().equals(key))
											{

												Log.e("zo", "" + ambarellaCameraSetting.getSettingId(this));
												ambarellaCameraSetting.setValue(value);
											}
										}
									}
								}
							}
						}

						// With request 3 the option lists are not rebuilt. The chain goes to
						// camera status, which resets the request and posts 10004.
						if (ambarellaNotificationRequest == 3)
						{
							ambaGetCameraStatus();
						}
						else
						{
							if (init)
							{
								if (ambarellaCameraSettings.size() > 0)
								{
									ambarellaCameraSettingIndexSelected = 0;
									// Starts the option chain at index 0; case 9 moves one setting
									// on per reply.
									ambaGetSingleSettingOptions();
								}
								else
								{
									// With no settings to query, the chain stops here.
									sendMessageOfThreadAmbarellaResposneCheck();
								}
							}
							else
							{
								// data.settings and every option list are cleared before the
								// options are fetched again. Case 9 appends, so without this the
								// options would be duplicated.
								data.settings.clear();
								for (int j=0; j<ambarellaCameraSettings.size(); j++) {
									ambarellaCameraSettings.get(j).clearOptions();
								}
								ambarellaCameraSettingIndexSelected = 0;
								ambaGetSingleSettingOptions();
							}
						}
					}
					else if (ambarellaNotificationRequest == 3)
					{
						ambarellaNotificationRequest = -1;
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				case 4: // format SD card
					if (rval == 0)
					{
						sendMessageOfAmbarellaOpenWarningDialog(
								getResources().getString(R.string.dialog_message_format_sd_card_completed));
					}
					// Routing runs whether or not the format succeeded; only the completion dialog
					// depends on rval.
					if (mode == 7)
					{
						ambaGetRecordTime();
					}
					else if (mode == 1)
					{
						sendMessageOfHideProgressBar();
					}
					else
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
					break;

				case 7: // notification
				{
					AmbaNotification ambaNotification = new Gson().fromJson(jsonStr,
							AmbaNotification.class);
					ambaNotification.log();

					String notificationType = ambaNotification.getType();
					if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_starting_video_record)))
					{
						ambaNotificationGetRecordTime();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_video_record_complete)))
					{
						ambaNotificationGetRecordTime();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_photo_taken)))
					{

					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_capture_start)))
					{
						setStatusCamera(2);
						triggerHandler(10009, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_capture_stop)))
					{
						setStatusCamera(0);
						triggerHandler(10009, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_burst_start)))
					{
						setStatusCamera(2);
						triggerHandler(10009, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_burst_complete)))
					{
						setStatusCamera(0);
						triggerHandler(10009, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_piv_taken)))
					{

					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_low_battery_warning)))
					{
						int leftSide = 0;
						if (data.camera.batteryLevel > 100)
						{
							leftSide = data.camera.batteryLevel / 100;
						}
						if (leftSide > 2)
						{
							leftSide = 2;
						}
						AmbaNotificationParamInt ambaNotificationParamInt = new Gson().fromJson(jsonStr,
								AmbaNotificationParamInt.class);

						// batteryLevel packs two values. The hundreds hold the power source, with
						// 200 added for the adapter, and the rest is the percentage. The hundreds,
						// capped at 2, are kept and only the percentage is replaced, so 245 with
						// param 10 gives 210. A level of exactly 100 keeps no hundreds.
						data.camera.batteryLevel = 100 * leftSide + ambaNotificationParamInt.getParam();
						triggerHandler(10005, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_timelapse_video_status)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_changed_current_setting)))
					{
						ambaNotificationGetAllCurrentSettings();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_camera_connect_to_pc)))
					{
						triggerHandler(10001, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_camera_connect_to_charger)))
					{
						if (data.camera.batteryLevel >= 200)
						{
							data.camera.batteryLevel -= 200;
						}
						else if (data.camera.batteryLevel > 100)
						{
							data.camera.batteryLevel -= 100;
						}
						// Any hundreds already present (200 or 100) are stripped before 200 is
						// added, so the adapter flag is counted once. 45 and 145 both become 245,
						// and 245 stays 245.
						data.camera.batteryLevel += 200;
						triggerHandler(10005, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_camera_disconnected_from_usb)))
					{

					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_vf_start)))
					{
						triggerHandler(10010, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_vf_stop)))
					{
						triggerHandler(10011, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_storage_runout)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_storage_io_error)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_card_removed)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_card_inserted)))
					{
						ambaNotificationGetSD0();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_muxer_file_size_limit)))
					{
						ambaNotificationGetSD0();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_cannot_issue_piv)))
					{
						ambaNotificationGetSD0();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_force_disconnect)))
					{
						triggerHandler(10001, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_get_file_fail)))
					{
						sendMessageOfHideProgressBar();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_get_file_complete)))
					{
						// 1 marks a media download run; any other value is a single photo fetched
						// for viewing. The field is reset to -1 on both paths.
						if (ambarellaDataChannelType == 1)
						{
							ambarellaDataChannelType = -1;
							
							// A cancelled run removes the partial output: the file when there is
							// one, otherwise the content item behind descriptor. downloadIndex
							// goes back to -1.
							if (downloadCancelled)
							{
								closeDownloadFileOutputStream();

								if (downloadFile != null && downloadFile.exists())
								{
									downloadFile.delete();
								}
								else
								{
									if (descriptor != null)
									{
										try
										{
											descriptor.close();
											getContentResolver().delete(item, null, null);
										}
										catch (Exception e)
										{

										}
									}
								}

								downloadFile = null;
								downloadBitsAtIndex = 0;
								downloadBitsCompletedAtIndex = 0;
								downloadIndex=-1;

								// Returning here skips later objects in this buffer. When the
								// cancel was already performed, the break moves on to the next
								// object.
								if (!downloadCancelPerformed)
								{
									sendMessageOfDownloadCancelled();
									return true;
								}
								break;
							}

							long bitsSent = 0;
							// The byte count is cut out of the raw text instead of parsed by Gson.
							// The pattern is 23 characters long, so the substring starts right
							// after "bytes sent":. One character on each side is dropped before
							// the closing brace, so a quoted value such as "1234"} gives 1234. i1
							// is never 0 because jsonStr always starts with "{". When the pattern
							// is absent, bitsSent stays 0.
							int i1 = jsonStr.indexOf("\"param\":" + "[" + "{" + "\"bytes sent\":");
							if (i1 > 0)
							{
								String s1 = jsonStr.substring(i1 + 23);
								int i2 = s1.indexOf("}");
								s1 = s1.substring(1, i2 - 1);
								bitsSent = Long.parseLong(s1);
							}

							// The camera reports bytes sent equal to the size expected for this
							// file. The file counts as complete once the written count catches up.
							if (bitsSent == downloadBitsAtIndex)
							{
								// Wait up to 20 x 100 ms for the written bytes to catch up
								int count = 0;
								// Waits at most 20 × 100 ms = 2 s on the calling thread for the
								// written byte count to reach bitsSent. The loop never changes
								// downloadBitsCompletedAtIndex itself. An interrupt is swallowed
								// and still counts as one try.
								while (bitsSent != downloadBitsCompletedAtIndex)
								{
									if (count < 20)
									{
										count++;
										try
										{
											Thread.sleep(100);
										}
										catch (Exception e)
										{

										}
									}
									else
									{
										// Once the wait runs out, the partial output is removed.
										// downloadIndex is stepped back by one, never below -1,
										// before downloadMedia() is called.
										closeDownloadFileOutputStream();
										
										if (downloadFile != null && downloadFile.exists())
										{
											downloadFile.delete();
										}
										else
										{
											if (descriptor != null)
											{
												try
												{
													descriptor.close();
													getContentResolver().delete(item, null, null);
												}
												catch (Exception e)
												{

												}
											}
										}

										downloadFile = null;
										downloadBitsAtIndex = 0;
										downloadBitsCompletedAtIndex = 0;

										downloadIndex--;
										if (downloadIndex < -1)
										{
											downloadIndex = -1;
										}


										downloadMedia();
										return true;
									}
								}

								closeDownloadFileOutputStream();
								downloadFile = null;

								// Totals advance only after the written count matched.
								// downloadBitsCompleted grows by this file's expected size.
								downloadCountCompleted++;
								downloadBitsCompleted += downloadBitsAtIndex;
								downloadBitsAtIndex = 0;

								if (downloadIndex > -1 && downloadIndex < data.medias.size())
								{
									SenaCameraMedia media = data.medias.get(downloadIndex);

									// The info file is written only when directoryStoredMedia is
									// set, even on Q and later, where its path is not used.
									if (directoryStoredMedia != null)
									{
										String ambarellaFileName = media.ambarellaFileName;
										String path = "";
										String infoFolder;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
										{
											infoFolder = getContext().getExternalFilesDir(null)
													+ File.separator
													+ getResources().getString(R.string.info_folder_name);
											// The file name must contain a '.'. The part before
											// the last dot names the info file, so VID_0001.MP4
											// gives VID_0001, then ".", then the info extension,
											// inside infoFolder.
											path = infoFolder
													+ File.separator
													+ ambarellaFileName.substring(0, ambarellaFileName.lastIndexOf("."))
													+ "."
													+ getResources().getString(R.string.info_file_extension);

										}
										else
										{
											infoFolder = directoryStoredMedia + File.separator
													+ getResources().getString(R.string.info_folder_name);
											path = infoFolder
													+ File.separator
													+ ambarellaFileName.substring(0, ambarellaFileName.lastIndexOf("."))
													+ "."
													+ getResources().getString(R.string.info_file_extension);
										}
										String type = Integer.toString(media.type);
										String runningTime = Float.toString(media.runningTime);
										String bitmapString = "";
										if (media.bitmap != null)
										{
											bitmapString = ServiceDownload.bitMapToString(media.bitmap);
										}
										// Canonical paths stop a file name such as ../x.MP4 from
										// putting the info file outside infoFolder. Such a write
										// is skipped.
										if (isInsideFolder(infoFolder, path))
										{
											FragmentMedia.writeTypeRunningTimeBitmap(path, type, media.time, runningTime, bitmapString);
										}
									}
								}
								downloadMedia();
								return true;
							}
							else
							{
								// A byte count other than the expected size fails the file and
								// removes its partial output.
								closeDownloadFileOutputStream();

								if (downloadFile != null && downloadFile.exists())
								{
									downloadFile.delete();
								}
								else
								{
									if (descriptor != null)
									{
										try
										{
											descriptor.close();
											getContentResolver().delete(item, null, null);
										}
										catch (Exception e)
										{

										}
									}
								}

								downloadFile = null;

								sendMessageOfDownloadFailed();
							}
						}
						else
						{
							// The single photo is opened with ACTION_VIEW as image/jpeg. On Q and
							// later it goes through the content item, before that through the
							// fixed file under the info folder.
							ambarellaDataChannelType = -1;
							closeDownloadFileOutputStream();

							sendMessageOfHideProgressBar();

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(item, "image/jpeg");
								FragmentMedia media = FragmentMedia.newInstance();
								media.startActivity(intent);
							}
							else
							{
								String download_path = directoryStoredMedia + File.separator
										+ context.getResources().getString(R.string.info_folder_name)
										+ File.separator
										+ context.getResources().getString(R.string.ambarella_photo_media_file_name);

								File file = new File(download_path);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
								FragmentMedia.newInstance().startActivity(intent);
							}
						}
					}
				}
				break;

				case 9: // single setting options
				{
					AmbaResponseGetSingleSettingOptions ambaGetSingleSettingOptions = new Gson().fromJson(jsonStr,
							AmbaResponseGetSingleSettingOptions.class);

					// Each reply appends options and their display names to the selected setting,
					// then asks for the next index. After the last one, the collected settings are
					// pushed into data. An index out of range ends the chain.
					if (ambarellaCameraSettingIndexSelected > -1 && ambarellaCameraSettingIndexSelected < ambarellaCameraSettings.size())
					{
						SenaAmbarellaCameraSetting ambarellaCameraSetting = ambarellaCameraSettings.get(ambarellaCameraSettingIndexSelected);
						ArrayList<String> options = ambaGetSingleSettingOptions.getOptions();
						for (int j=0; j<options.size(); j++)
						{
							ambarellaCameraSetting.getOptions().add(options.get(j));
							ambarellaCameraSetting.getOptionsName().add(getAmbarellaCameraSettingOptionName(ambarellaCameraSetting.getKey(), options.get(j)));
						}
						ambarellaCameraSetting.resetOnOffSwitch(this);

						if (ambarellaCameraSettingIndexSelected < ambarellaCameraSettings.size()-1)
						{
							ambarellaCameraSettingIndexSelected++;
							ambaGetSingleSettingOptions();
						}
						else
						{
							data.setAmbarellaSettings();
							data.setAmbarellaSettingValues();
							applyAmbarellaResponseAfterGettingSettingsAndSettingValues();
						}

					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				case 11: // device info
				{
					if (rval == 0)
					{
						AmbaResponseGetDeviceInfo ambaDeviceInfo = new Gson().fromJson(jsonStr,
								AmbaResponseGetDeviceInfo.class);

						String brand = ambaDeviceInfo.getBrand();
						// Only a brand containing "sena", in any case, is accepted. Any other
						// brand, or an unknown model, returns at once and skips later objects in
						// this buffer.
						if (brand.toLowerCase().contains("sena"))
						{
							String model = ambaDeviceInfo.getModel();
							if (model.equalsIgnoreCase(getResources().getString(R.string.l0c_evo)))
							{
								int id = -1;
								try
								{
									// An id string that does not parse as an integer leaves id at
									// -1.
									id = Integer.parseInt(getResources().getString(R.string.l0c_evo_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.l0c_evo), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = 5;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.r1_pro)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.r1_pro_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.r1_pro), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = 6;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.kca_hx7c)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.kca_hx7c_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.kca_hx7c), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = 7;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.camera_50c)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.camera_50c_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.camera_50c), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = 10;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.hd_50c)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.hd_50c_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.hd_50c), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = 11;
							}
							else
							{
								sendMessageOfThreadAmbarellaResposneCheck();
								return true;
							}

							String wifiChannel = ambaDeviceInfo.getWifiChannel();
							if (wifiChannel.equalsIgnoreCase(
									getResources().getString(R.string.wifi_channel_24g)))
							{
								// 1 for the wifi_channel_24g string, 2 for wifi_channel_50g and 0
								// for anything else, compared ignoring case.
								data.camera.wifiChannel = 1;
							}
							else if (wifiChannel.equalsIgnoreCase(
									getResources().getString(R.string.wifi_channel_50g)))
							{
								data.camera.wifiChannel = 2;
							}
							else
							{
								data.camera.wifiChannel = 0;
							}

							ambaSetCameraClock();
						}
						else
						{
							sendMessageOfThreadAmbarellaResposneCheck();
							return true;
						}
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				case 13: // battery level
				{
					if (rval == 0)
					{
						AmbaResponseGetBatteryLevel ambaBatteryLevel = new Gson().fromJson(jsonStr,
								AmbaResponseGetBatteryLevel.class);
						// The level is param, plus 200 when the power source is the adapter, the
						// same encoding the notifications use. On failure the old level stays, but
						// the mode routing still runs.
						data.camera.batteryLevel = ambaBatteryLevel.getParam();
						if (getResources().getString(R.string.ambarella_power_source_adapter)
								.equals(ambaBatteryLevel.getType()))
						{
							data.camera.batteryLevel += 200;
						}
					}

					if (mode == 0 || mode == 1)
					{
						ambaGetAllCurrentSettings();
					}
					else if (mode == 7 || mode == 8 || mode == 9)
					{
						ambaGetWifiSetting();
					}
					else if (mode == 10)
					{
						if (FragmentLivePreview.newInstance().resumed)
						{
							sendMessageOfAmbarellaFragmentLivePreviewUpdate();
						}
						else
						{
							ambaGetAllCurrentSettings();
						}
					}
					else
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
				}
				break;

				case 257: // start session
					if (rval == 0)
					{
						AmbaResponseStartSession ambaUuid = new Gson().fromJson(jsonStr,
								AmbaResponseStartSession.class);
						// The session token from param is stored before client info is sent.
						ambarellaToken = ambaUuid.getParam();

						ambaSetClntInfo();
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
					break;

				case 261:
					if (rval == 0)
					{
						ambaGetDeviceInfo();
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
					break;

				case 769:
					if (rval == 0)
					{
						sendMessageOfHideProgressBar();
						// Success returns at once and skips later objects in this buffer.
						return true;
					}
					else
					{
						sendMessageOfHideProgressBar();
					}
					break;

				case 1025: // get thumbnail
				{
					if (rval == 0)
					{
						AmbaResponseGetThumb ambaGetThumb = new Gson().fromJson(jsonStr, AmbaResponseGetThumb.class);
						// Size and checksum are kept for the check that starts next.
						ambarellaGetThumbSize = ambaGetThumb.getSize();
						ambarellaGetThumbMd5sum = ambaGetThumb.getMd5sum();

						sendMessageOfAmbarellaGetThumbCheck();
					}
					else
					{
						// A failed thumbnail request moves on to the next file index.
						ambarellaFileIndex++;
						callAmbaGetThumb();
					}
				}
				break;

				case 1026: // get media info
				{
					Log.e("zo", "GET MEDAI INFO START");
					boolean callReadDone = true;
					if (rval == 0)
					{
						AmbaResponseGetMediaInfo ambaGetMediaInfo = new Gson().fromJson(jsonStr,
								AmbaResponseGetMediaInfo.class);

						if (ambarellaFileIndex > -1 && ambarellaFileIndex < data.medias.size()) {
							Log.e("zo", "GET MEDAI INFO START 2");
							SenaCameraMedia media = data.medias.get(ambarellaFileIndex);
							media.size = ambaGetMediaInfo.getSize();
							media.time = ambaGetMediaInfo.getDate();
							media.runningTime = ambaGetMediaInfo.getDuration();

							// "1920x1080" or "1920X1080" gives width 1920 and height 1080. Any
							// other shape, or a part that is not a number, leaves that field
							// unchanged.
							String resolution = ambaGetMediaInfo.getResolution();
							String[] resolutions = resolution.split("x");
							if (resolutions.length == 1) {
								resolutions = resolution.split("X");
							}
							if (resolutions.length == 2) {
								try {
									media.width = Integer.parseInt(resolutions[0]);
								} catch (Exception e) {

								}
								try {
									media.height = Integer.parseInt(resolutions[1]);
								} catch (Exception e) {

								}
							}
							Log.e("zo", "GET MEDAI INFO : " + ambarellaFileIndex + " / " + data.medias.size() + " / " + media.size);
						}

						// Searches from the next index for a media still lacking a bitmap. If none
						// remains, callReadDone stays true and mode 11 starts thumbnails. An index
						// of -1 restarts the search at 0.
						if (ambarellaFileIndex < data.medias.size() - 1)
						{
							// Look for the next media without a bitmap
							int index = ambarellaFileIndex + 1;
							ambarellaFileIndex = -1;
							for (; index<data.medias.size(); index++) {
								if (data.medias.get(index).bitmap == null) {
									ambarellaFileIndex = index;
									break;
								}
							}

							if (ambarellaFileIndex != -1) {
								callReadDone = false;
								ambaGetMediaInfo(data.medias.get(ambarellaFileIndex).name);
							}

						}
					}

					if (callReadDone) {
						try {
							if (mode == 11)
							{
								ambarellaFolderIndex = 0;
								ambarellaFileIndex = 0;
								data.ambaMediaFolders.clear();
								data.ambaMediaFiles.clear();

								sendMessageOfAmbarellaFragmentMediaUpdate();

								Log.e("zo", "Call Amba Get Thumb");
								callAmbaGetThumb();
							}
							else
							{
								sendMessageOfHideProgressBar();
							}
						} catch (Exception e) {
							Log.e("zo", e.toString());
						}
					}
				}
				break;

				case 1281: // delete file
					// Routing after a delete does not look at rval.
					if (mode == 11)
					{
						sendMessageOfAmbarellaFragmentMediaRequestDeleteMedia();
					}
					else if (mode == 16)
					{
						sendMessageOfAmbarellaFragmentRtspMediaPlayerRequestDeleteMedia();
					}
					else
					{
						senaMessageOfAmbarellaMoveToMedia();
					}
					break;

				case 1282: // list directory
				{
					String ambarellaParamOrig;
					if (ambarellaParam != null)
					{
						ambarellaParamOrig = ambarellaParam;
					}
					else
					{
						ambarellaParamOrig = "";
					}
					Log.e("cjy", "REQUEST AMBA LS Param : " + ambarellaParamOrig);

					// Listing the DCIM root starts a fresh scan, so both lists are emptied first,
					// even when the reply failed.
					if (ambarellaParamOrig.equals("/tmp/SD0/DCIM/"))
					{
						data.ambaMediaFolders.clear();
						data.ambaMediaFiles.clear();
					}

					boolean callAmbaGetThumb;
					callAmbaGetThumb = true;
					
					if (rval == 0)
					{
						AmbaResponseLS ambaLS = new Gson().fromJson(jsonStr, AmbaResponseLS.class);
						ambaLS.log();

						// The scan visits the DCIM root, each DCIM subfolder, then the EVENT root
						// and each EVENT subfolder, one ls per reply, adding to ambaMediaFiles.
						// ambarellaFolderIndex counts through whichever folder list is current.
						if (ambarellaParamOrig.equals("/tmp/SD0/DCIM/"))
						{
							Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 1");
							data.ambaMediaFolders = ambaLS.getFolders();
							if (data.ambaMediaFolders.size() > 0)
							{
								Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 2");
								ambarellaFolderIndex = 0;
								ambarellaFileIndex = 0;

								ambaLS("/tmp/SD0/DCIM/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
						}
						else if (ambarellaParamOrig.equals("/tmp/SD0/EVENT/"))
						{
							Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING) 1");
							data.ambaMediaFolders.clear();
							// ambaMediaFolders now holds the EVENT subfolders in place of the DCIM
							// ones.
							data.ambaMediaFolders = ambaLS.getFolders();
							if (data.ambaMediaFolders.size() > 0)
							{
								Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING) 2");
								ambarellaFolderIndex = 0;
								ambarellaFileIndex = 0;

								ambaLS("/tmp/SD0/EVENT/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
							else
							{
								// With no EVENT subfolders, files in the EVENT root are taken only
								// when nothing was gathered before.
								if (data.ambaMediaFiles.size() <= 0) {
									ArrayList<String> mediaFiles = ambaLS.getFiles(ambarellaParamOrig);

									if (mediaFiles.size() > 0) {
										data.ambaMediaFiles.addAll(mediaFiles);
									}
								}

								Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING) 3");
								data.setMediasFromAmbaMediaFiles();
							}
						}
						else if (ambarellaParamOrig.startsWith("/tmp/SD0/DCIM/"))
						{
							Log.e("cjy", "ambarellaParamOrig.startsWith(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 1");
							ArrayList<String> mediaFiles = ambaLS.getFiles(ambarellaParamOrig);
							data.ambaMediaFiles.addAll(mediaFiles);

							Log.e("zo", "AMBA_MEDIA_LIST_DIRECTORY : " + ambarellaFolderIndex + " / " + data.ambaMediaFolders.size());

							if (ambarellaFolderIndex < data.ambaMediaFolders.size() - 1)
							{
								Log.e("cjy", "ambarellaParamOrig.startsWith(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 2");
								ambarellaFolderIndex++;

								ambaLS("/tmp/SD0/DCIM/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
							else
							{
								Log.e("cjy", "ambarellaParamOrig.startsWith(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 3");
								ambaLS("/tmp/SD0/EVENT/");
								callAmbaGetThumb = false;
							}
						}
						else
						{
							Log.e("cjy", "else 1");
							ArrayList<String> mediaFiles = ambaLS.getFiles(ambarellaParamOrig);

							data.ambaMediaFiles.addAll(mediaFiles);

							if (ambarellaFolderIndex < data.ambaMediaFolders.size() - 1)
							{
								Log.e("cjy", "else 2");
								ambarellaFolderIndex++;

								ambaLS("/tmp/SD0/EVENT/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
							else
							{
								Log.e("cjy", "else 3");
								data.setMediasFromAmbaMediaFiles();
							}
						}
					}

					// Stays true only when no further ls was sent, that is, when the scan has
					// finished or a listing failed.
					if (callAmbaGetThumb)
					{
						if (mode == 11)
						{
							// Media info is fetched first, starting at the first media without a
							// bitmap. When every media already has one, the lists are reset and
							// the thumbnail pass starts.
							if (data.medias.size() > 0)
							{
								Log.e("zo", "File Read Complete");
								ambarellaFileIndex = -1;
								for (int j = 0; j < data.medias.size(); j++)
								{
									if (data.medias.get(j).bitmap == null)
									{
										ambarellaFileIndex = j;
										break;
									}
								}

								if (ambarellaFileIndex == -1)
								{
									if (mode == 11)
									{
										ambarellaFolderIndex = 0;
										ambarellaFileIndex = 0;
										data.ambaMediaFolders.clear();
										data.ambaMediaFiles.clear();

										sendMessageOfAmbarellaFragmentMediaUpdate();

										Log.e("zo", "File Read Complete / Call Amba Get Thumb");
										callAmbaGetThumb();
									}
									else
									{
										Log.i("zo", "7");
										sendMessageOfHideProgressBar();
									}
								}
								else
								{
									Log.e("zo", "File Read Complete / GET MEDIA INFO");
									ambaGetMediaInfo(data.medias.get(ambarellaFileIndex).name);
								}
							}
							else
							{
								Log.e("zo", "File Read Failed");
								sendMessageOfHideProgressBar();
							}
						}
						else
						{
							sendMessageOfHideProgressBar();
						}
					}
				}
				break;

				case 1285: // get file
					// The try covers the IOException that descriptor.close() can throw here; any
					// exception is only logged.
					try
					{
						if (rval == 0)
						{
							if (ambarellaDataChannelType == 1)
							{
								AmbaResponseGetFile ambaGetFile = new Gson().fromJson(jsonStr,
										AmbaResponseGetFile.class);
								ambaGetFile.log();

								if (downloadIndex > -1 && downloadIndex < data.medias.size())
								{
									SenaCameraMedia media = data.medias.get(downloadIndex);
									// A reply size that differs from the size set by get media
									// info fails this file before any data is counted.
									if (media.size != ambaGetFile.getSize())
									{
										closeDownloadFileOutputStream();
										if (downloadFile != null && downloadFile.exists())
										{
											downloadFile.delete();
										}
										else
										{
											if (descriptor != null)
											{
												descriptor.close();
												Log.e("zo", "REQUEST_AMBA_GET_FILE : " + item.toString());
												getContentResolver().delete(item, null, null);
											}
										}
										downloadFile = null;
										Log.i("zo", "          sendMessageOfDownloadFaild:222]"
												+ media.size + "/" + ambaGetFile.getSize());
										sendMessageOfDownloadFailed();
									}
								}
							}
						}
						else
						{
							closeDownloadFileOutputStream();
							if (downloadFile != null && downloadFile.exists())
							{
								downloadFile.delete();
							}
							else
							{
								if (descriptor != null)
								{
									descriptor.close();
									Log.e("zo", "REQUEST_AMBA_GET_FILE : " + item.toString());
									getContentResolver().delete(item, null, null);
								}
							}
							downloadFile = null;

							// On failure a download run reports the file failed, while a single
							// fetch only hides the progress bar.
							if (ambarellaDataChannelType == 1)
							{
								Log.i("zo", "          sendMessageOfDownloadFaild:333");
								sendMessageOfDownloadFailed();
							}
							else
							{
								Log.i("zo", "hide Progress Bar");
								sendMessageOfHideProgressBar();
							}
						}
					}
					catch (Exception e)
					{
						Log.e("zo", e.toString());
						e.printStackTrace();
					}
					break;

				case 1287: // download cancel
					// A confirmed cancel removes the partial output and calls downloadMedia(). A
					// refused cancel clears downloadCancelled, so the run goes on.
					if (rval == 0)
					{
						closeDownloadFileOutputStream();
						if (downloadFile != null && downloadFile.exists())
						{
							downloadFile.delete();
						}
						else
						{
							if (descriptor != null)
							{
								try
								{
									descriptor.close();
									getContentResolver().delete(item, null, null);
								}
								catch (Exception e)
								{

								}
							}
						}
						downloadFile = null;

						downloadMedia();
					}
					else
					{
						downloadCancelled = false;
					}
					break;

				case 268435456: // camera status
				{
					if (rval == 0)
					{
						ArrayList<HashMap<String, String>> statuses = new Gson().fromJson(jsonStr,
								AmbaResponseGetCameraStatus.class).getParam();
						// batteryLevel is rebuilt from zero. The level and the +200 adapter flag
						// are added separately, so their order in the reply does not matter. A
						// level that is not a number adds 0.
						data.camera.batteryLevel = 0;

						for (int j = 0; j < statuses.size(); j++)
						{
							HashMap<String, String> status = statuses.get(j);
							for (String key : status.keySet())
							{
								String value = status.get(key);

								if (key.equals(getResources().getString(R.string.ambarella_get_status_status)))
								{
									// not used
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_status)))
								{
									// sd0Status values set here: 0 ok, 2 no card, 3 error, 4 write
									// protected, fragmented or unknown, and 5 full.
									if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_no_card)))
									{
										data.camera.sd0Status = 2;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_write_protected)))
									{
										data.camera.sd0Status = 4;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_full)))
									{
										// The full-card warning opens only when sd0Status changes
										// to 5, so repeated status replies do not stack dialogs.
										if (data.camera.sd0Status != 5)
										{
											data.camera.sd0Status = 5;
											sendMessageOfAmbarellaOpenWarningDialog(
													getResources().getString(R.string.dialog_message_sd_card_full));
										}
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_fragment)))
									{
										data.camera.sd0Status = 4;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_error)))
									{
										data.camera.sd0Status = 3;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_ok)))
									{
										data.camera.sd0Status = 0;
									}
									else
									{
										data.camera.sd0Status = 4;
									}
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_battery_level)))
								{
									int level = 0;
									try
									{
										level = Integer.parseInt(value);
									}
									catch (Exception e)
									{

									}
									data.camera.batteryLevel += level;
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_battery_type)))
								{
									if (value.equals(getResources().getString(R.string.ambarella_power_source_adapter)))
									{
										data.camera.batteryLevel += 200;
									}
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_check_piv)))
								{
									if (value.equals(getResources().getString(R.string.ambarella_get_status_card_check_piv_not_support)))
									{
										data.camera.checkAmbarellaPiv = false;
									}
									else
									{
										data.camera.checkAmbarellaPiv = true;
									}
								}
							}
						}
					}

					// Requests 2, 4 and 3 each post one handler message (10005, 10008 and 10004)
					// and are reset to -1, so each fires once. The mode routing below runs either
					// way.
					if (ambarellaNotificationRequest == 2)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(10005, null);
					}
					else if (ambarellaNotificationRequest == 4)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(10008, null);
					}
					else if (ambarellaNotificationRequest == 3)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(10004, null);
					}

					if (mode == 0 || mode == 1)
					{
						ambaGetAllCurrentSettings();
					}
					else if (mode == 7 || mode == 8 || mode == 9)
					{
						ambaGetWifiSetting();
					}
					else if (mode == 10)
					{
						if (FragmentLivePreview.newInstance().resumed)
						{
							sendMessageOfAmbarellaFragmentLivePreviewUpdate();
						}
						else
						{
							ambaGetAllCurrentSettings();
						}
					}
					else if (mode != 11 && mode != 16)
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
				}
				break;

				case 513:
				case 514:
					if (mode == 10)
					{
						// callThreadBitmap goes back to 0 before the record time query that
						// follows.
						callThreadBitmap = 0;
						ambaGetRecordTime();
					}
					else
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
					break;

				case 515: // record time
				{
					if (rval == 0)
					{
						AmbaResponseGetRecordTime ambaRecordTime = new Gson().fromJson(jsonStr,
								AmbaResponseGetRecordTime.class);

						// A successful reply means a recording is running: status 1 with the
						// elapsed time, and callThreadBitmap set to -1. Any failure, -14 included,
						// sets status 0.
						callThreadBitmap = -1;
						setStatusCamera(1);
						setTimeRecording(ambaRecordTime.getParam());
					}
					else if (rval == -14)
					{
						setStatusCamera(0);
					}
					else
					{
						setStatusCamera(0);
					}

					// Request 1 ends here with handler message 10006. Otherwise the chain moves on
					// to camera status.
					if (ambarellaNotificationRequest == 1)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(10006, null);
					}
					else
					{
						ambaGetCameraStatus();
					}
				}
				break;

				case 1537:
					if (rval == 0)
					{
						sendMessageOfAmbarellaMakeToast(
								getResources().getString(R.string.toast_reconnect));
						sendMessageOfThreadAmbarellaResposneCheck();
					}
					else
					{
						ambaGetRecordTime();
					}
					break;

				case 1538:
					if (rval == 0)
					{
						// On success the wifi is restarted. A failure of 1537 or 1538 falls back
						// to the record time query.
						ambaRestartWifi();
					}
					else
					{
						ambaGetRecordTime();
					}
					break;

				case 1539: // wifi setting
				{
					if (rval == 0)
					{
						AmbaResponseGetWifiSetting ambaGetWifiSetting = new Gson().fromJson(jsonStr,
								AmbaResponseGetWifiSetting.class);
						
						// Index 0 is the SSID and index 1 the password, and both must be non-null.
						// Orig and current values are set alike, so neither shows as changed.
						ArrayList<String> wifiInfo = ambaGetWifiSetting.getWifiInfo(this);
						String ssid = wifiInfo.get(0);
						String password = wifiInfo.get(1);

						if (ssid != null && password != null)
						{
							int index = data.getSettingIndexWithID(1);
							if (index > -1 && index < data.wifiSettings.size())
							{
								SenaCameraSetting setting = data.wifiSettings.get(index);
								setting.stringOrigValue = ssid;
								setting.stringCurrentValue = setting.stringOrigValue;
							}

							index = data.getSettingIndexWithID(2);
							if (index > -1 && index < data.wifiSettings.size())
							{
								SenaCameraSetting setting = data.wifiSettings.get(index);
								setting.stringOrigValue = password;
								setting.stringCurrentValue = setting.stringOrigValue;
							}
						}

						if (mode == 7 || mode == 8 || mode == 9)
						{
							ambaGetAllCurrentSettings();
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				default:
					break;
			}
		}

		return true;
	}

	/**
	 * True only for a path strictly below folder, after both are made canonical. The separator
	 * suffix keeps a sibling such as /a/infoX from matching /a/info, and folder itself does not
	 * count. Any IOException gives false.
	 */
	private static boolean isInsideFolder(String folder, String path)
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

}
