package com.cyteno.senacamera;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.service.ServiceAmbarella;
import java.io.File;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

	public NavigationDrawerFragment navigationDrawerFragment;

	public SenaCameraData data;

	public int mode;
	public String sensorMode;
	public String uiMode;

	public CameraSniffer cameraSniffer;

	public int statusWifi;
	public int statusCamera;
	public int statusProgressBar;

	public int callThreadBitmap;

	public String ambarellaType;
	public String ambarellaParam;
	public int ambarellaToken;
	public int ambarellaCameraSettingIndexSelected;
	public ArrayList<SenaAmbarellaCameraSetting> ambarellaCameraSettings;
	public int ambarellaDataChannelType;
	public int ambarellaNotificationRequest;
	public int ambarellaRequest;
	public int ambarellaStopResetVF;
	public boolean serviceAmbarellaStarted;
	
	LinearLayout llProgressBarHorizontal;
	ProgressBar progressBarHorizontal;
	LinearLayout llProgressBarCancelDownloading;
	RelativeLayout rlProgressBar;
	ProgressBar progressBar;
	TextView tvProgressBar;

	WifiManager.WifiLock wifiLock;
	PowerManager.WakeLock wakeLock;

	public static String directoryStoredMedia;
	
	private ThreadAmbarellaCommand threadAmbarellaCommand;
	
	public void ambaReboot() {
		ambaSetSetting(getResources().getString(
				R.string.ambarella_setting_id_default_setting),
				getResources().getString(
						R.string.ambarella_setting_option_off));
	}
	
	public void ambaFactoryResetAndReboot() {
		ambaSetSetting(getResources().getString(
				R.string.ambarella_setting_id_default_setting),
				getResources().getString(
						R.string.ambarella_setting_option_on));
	}
	
	public void ambaFormatSDCard() {
		// The request code is stored before the write even when no command thread exists, so it
		// always reflects the last command attempted.
		ambarellaRequest = 4;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaFormatSDCard(ambarellaToken);
		
		if(threadAmbarellaCommand!=null){
		
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	
	/**
	 * Sets which notification is pending, then reuses the plain record-time request (code 515).
	 */
	public void ambaNotificationGetRecordTime() {
		ambarellaNotificationRequest = 1;
		
		ambaGetRecordTime();
	}
	
	public void ambaGetRecordTime() {
		ambarellaRequest = 515;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetRecordTime(ambarellaToken);	
		
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	

	public void ambaGetBatteryLevel() {
		ambarellaRequest = 13;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetBatteryLevel(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
		
	public void ambaNotificationGetSD0() {
		ambarellaNotificationRequest = 4;
		
		ambaGetCameraStatus();
	}
	
	public void ambaNotificationGetAllCurrentSettings() {
		ambarellaNotificationRequest = 3;
		
		ambaGetAllCurrentSettings();
	}
	
	public void ambaGetCameraStatus() {
		ambarellaRequest = 268435456;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetCameraStatus(ambarellaToken);
		
		if(threadAmbarellaCommand!=null){			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	

	public void ambaGetSingleSettingOptions() {
		// The index must lie within the settings list. -1, the reset value, and any stale index
		// past the end send nothing.
		if(ambarellaCameraSettingIndexSelected<=-1 || ambarellaCameraSettingIndexSelected>=ambarellaCameraSettings.size()){
			return;
		}

		SenaAmbarellaCameraSetting cameraSetting = ambarellaCameraSettings.get(ambarellaCameraSettingIndexSelected);
		
		ambarellaRequest = 9;
		ambarellaParam = cameraSetting.getKey();
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetSingleSettingOptions(ambarellaToken,cameraSetting.getKey());
		
		if(threadAmbarellaCommand!=null){			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	
	public void ambaTakePhoto() {
		ambarellaRequest = 769;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaTakePhoto(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}

	public void ambaRecordStart() {
		ambarellaRequest = 513;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaRecordStart(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	
	public void ambaRecordStop() {
		ambarellaRequest = 514;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaRecordStop(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}

	/**
	 * Keep-alive sets no ambarellaRequest and starts no response check, so it does not replace a
	 * pending request code.
	 */
	public void ambaKeepAlive() {
		String jsonCommand = ServiceAmbarella.getJSonAmbaKeepAlive(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
		}
	}

	/**
	 * Ticks once per second while onPlaying is true and skips ticks while cameraTime is null.
	 * After stopPlay, the loop can run one more sleep before it ends.
	 */
	private class ThreadTime extends Thread {
		@Override
		public void run() {
			while (onPlaying) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(cameraTime==null){
					continue;
				}
				
				sendMessageOfThreadTime();
			}

		}

		boolean onPlaying = true;

		public void stopPlay() {
			this.onPlaying = false;
		}

	}

	private ThreadTime threadTime;
	
	/**
	 * Sends a tick only while a download thread exists and reports onThread.
	 */
	private class ThreadTimeDownload extends Thread {
		@Override
		public void run() {
			while (onPlaying) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(threadDownload==null || !threadDownload.onThread)
					continue;
				
				sendMessageOfThreadTimeDownload();
			}

		}

		boolean onPlaying = true;

		public void stopPlay() {
			this.onPlaying = false;
		}

	}

	private ThreadTimeDownload threadTimeDownload;
	
	/**
	 * Teardown order: the time thread and sniffer stop first. For type 1 the session is stopped
	 * before the data and command threads, and then the service. After that, every Ambarella field
	 * goes back to -1, null or 0.
	 */
	public void initializeAsCameraNotConnected() {
		//stop time update thread
		if (threadTime != null) {
			threadTime.stopPlay();
			threadTime = null;
		}
		
		//stop camera sniffer
		if (cameraSniffer != null) {
			try {
				// Errors from the sniffer shutdown are ignored so the rest of the reset still
				// runs.
				cameraSniffer.finalize();
			} catch (Throwable e) {
			}
			cameraSniffer = null;
		}

		if (data.getCameraType() == 0) {
		} else if (data.getCameraType() == 1) {
			ambaStopSession();
			
			stopThreadAmbarellaData();
			stopThreadAmbarellaCommand();
		}
		
		if (serviceAmbarellaStarted) {
			serviceAmbarellaStarted = false;
			stopService(new Intent(MainActivity.this, ServiceAmbarella.class));
		}

		statusWifi = 0;
		statusCamera = 0;
		
		ambarellaDataChannelType = -1;
		ambarellaNotificationRequest = -1;
		ambarellaRequest = -1;
		ambarellaStopResetVF = -1;
		
		// The existing list is cleared rather than replaced, so holders of the same reference see
		// it empty.
		if(ambarellaCameraSettings==null){
			ambarellaCameraSettings = new ArrayList<SenaAmbarellaCameraSetting>();
		}else{
			ambarellaCameraSettings.clear();
		}
		
		ambarellaType = null;
		ambarellaParam = null;
		ambarellaToken = 0;
		// -1 makes ambaGetSingleSettingOptions return early until a setting is chosen again.
		ambarellaCameraSettingIndexSelected = -1;

		data.initializeAsCameraNotConnected();
		
		sensorMode = "";
		uiMode = "";
		
		callThreadBitmap = -1;
	}

	/**
	 * Always returns 0, the new statusProgressBar. Hiding passes true to setDrawerLock, while
	 * showing passes false.
	 */
	public int hideProgressBar() {
		statusProgressBar = 0;
		rlProgressBar.setVisibility(View.GONE);
		navigationDrawerFragment.setDrawerLock(true);
		
		return statusProgressBar;
	}
	
	public int showProgressBarWithButtonOption(int statusProgressBar, String description, int buttonOption, int progress) {
		this.statusProgressBar = statusProgressBar;
		// INVISIBLE rather than GONE keeps the text's layout space when there is no description.
		if (description == null || description.length() < 1) {
			tvProgressBar.setVisibility(View.INVISIBLE);
		} else {
			if (mode == 0) {
				tvProgressBar.setTypeface(Typeface.DEFAULT);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_white, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				tvProgressBar.setTypeface(Typeface.DEFAULT_BOLD);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_progress, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}
			tvProgressBar.setText(description);
			tvProgressBar.setVisibility(View.VISIBLE);
		}
		
		// buttonOption 0 shows the indeterminate spinner. Any other value shows the horizontal bar
		// and the cancel-download row.
		if (buttonOption == 0) {
			progressBar.setVisibility(View.VISIBLE);
			llProgressBarHorizontal.setVisibility(View.INVISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			
			progressBarHorizontal.setProgress(progress);
			llProgressBarHorizontal.setVisibility(View.VISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.VISIBLE);
		}
		
		rlProgressBar.setVisibility(View.VISIBLE);
		navigationDrawerFragment.setDrawerLock(false);
		
		return statusProgressBar;
	}
	
	/**
	 * Same as the overload above, except progress is derived from the download byte counters.
	 */
	public int showProgressBarWithButtonOption(int statusProgressBar, String description, int buttonOption) {
		this.statusProgressBar = statusProgressBar;
		if (description == null || description.length() < 1) {
			tvProgressBar.setVisibility(View.INVISIBLE);
		} else {
			if (mode == 0) {
				tvProgressBar.setTypeface(Typeface.DEFAULT);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_white, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				tvProgressBar.setTypeface(Typeface.DEFAULT_BOLD);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_progress, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}
			tvProgressBar.setText(description);
			tvProgressBar.setVisibility(View.VISIBLE);
		}
		
		if (buttonOption == 0) {
			progressBar.setVisibility(View.VISIBLE);
			llProgressBarHorizontal.setVisibility(View.INVISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);

			// Overall percent across the batch: bytes of finished files plus bytes of the current
			// file, over the batch total. The cast truncates, so 500 + 250 of 2000 gives 37.5,
			// shown as 37. A zero total shows 0 instead of dividing by zero.
			int progress = (int)(downloadBits == 0 ? 0 : (downloadBitsCompleted + downloadBitsCompletedAtIndex) * 100f / downloadBits);

			progressBarHorizontal.setProgress(progress);
			llProgressBarHorizontal.setVisibility(View.VISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.VISIBLE);
		}
		
		rlProgressBar.setVisibility(View.VISIBLE);
		navigationDrawerFragment.setDrawerLock(false);
		
		return statusProgressBar;
	}
	
	public int showProgressBar(int statusProgressBar, String description) {
		return showProgressBarWithButtonOption(statusProgressBar, description, 0);
	}
	
	public void startWifiSetting() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS);
		// 1001 is the request code returned with the result of the Wi-Fi settings screen.
		startActivityForResult(intent, 1001);
	}

	/**
	 * Every camera type other than 0 counts as previewing. Type 0 depends on sensorMode, which
	 * must not be null. After a reset it is "" and yields false.
	 */
	public boolean isCameraInPreviewMode() {
		return data.getCameraType() != 0 || sensorMode.equals("Videomode") 
				|| sensorMode.equals("VIDEO") || sensorMode.equals("Capturemode") 
				|| sensorMode.equals("CAMERA")|| sensorMode.equals("BURST") 
				|| sensorMode.equals("TIMELAPSE");
	}
	
	boolean downloadCancelPerformed;
	/**
	 * 1004, 1005 and 1006 each get their own toast. Any other code only hides the overlay and
	 * clears the keep-screen-on flag.
	 */
	public void completeDownload(int progressBarStatusForDownload) {
		ambarellaDataChannelType = -1;
		
		hideProgressBar();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (progressBarStatusForDownload == 1004) {
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.toast_download_completed), Toast.LENGTH_SHORT)
					.show();
		} else if (progressBarStatusForDownload == 1005) {
			downloadCancelPerformed = true;
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.toast_download_cancelled), Toast.LENGTH_SHORT)
					.show();
		} else if (progressBarStatusForDownload == 1006) {
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.toast_download_failed), Toast.LENGTH_SHORT)
					.show();
		}
		
		if (mode == 16) {
			FragmentRtspMediaPlayer detailMediaPlayerFragment = FragmentRtspMediaPlayer
					.newInstance();
			detailMediaPlayerFragment.resumeMedia();
		}
	}
	
	public void displayDownloadStatus() {
		ArrayList<String> arrCompletedStrings = new ArrayList<String>();
		
		String fileNameOnly = null;
		
		// An out-of-range index, including -1, means no file is in progress, so the overlay is
		// dropped instead of reading past the list.
		if (downloadIndex <= -1 || downloadIndex >= data.medias.size()) {
			hideProgressBar();
			return;
		}
		
		SenaCameraMedia cameraMedia = data.medias.get(downloadIndex);
		
		// A non-empty ambarellaFileName wins. Otherwise the last path segment is used, e.g.
		// "/DCIM/100/A.MP4" gives "A.MP4". With no separator, lastIndexOf returns -1 and the whole
		// name is kept.
		fileNameOnly = cameraMedia.ambarellaFileName != null && cameraMedia.ambarellaFileName.length() > 0 ? cameraMedia.ambarellaFileName : cameraMedia.name.substring(cameraMedia.name.lastIndexOf(File.separator) + 1);
		
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadReference);

		// Same overall percent as the progress bar, kept as a float so "%.2f%%" shows 37.50% for
		// the 500 + 250 of 2000 case.
		float progress = downloadBits == 0 ? 0f : (downloadBitsCompleted + downloadBitsCompletedAtIndex) * 100f / downloadBits;

		StringBuffer sbStringToDisplay = new StringBuffer(
				getResources().getString(
						R.string.progress_bar_description_downloading_media)
						+ String.format(" %.2f%%", progress));

		sbStringToDisplay.append("\n" + fileNameOnly
				+ String.format(" %.2f%%", (downloadBitsAtIndex == 0 ? 0f
						: downloadBitsCompletedAtIndex * 100f / downloadBitsAtIndex)));
		
		// Only media before downloadIndex are scanned, and any status above 0 counts as finished
		// for display.
		for (int i = 0; i < downloadIndex; i++) {
			cameraMedia = data.medias.get(i);
			
			int status = cameraMedia.checkDownloadStatus();
			
			if (status > 0) {
				fileNameOnly = cameraMedia.ambarellaFileName != null && cameraMedia.ambarellaFileName.length() > 0 ? cameraMedia.ambarellaFileName : cameraMedia.name.substring(cameraMedia.name.lastIndexOf(File.separator) + 1);
				
				arrCompletedStrings.add("\n" + fileNameOnly);
			}
		}
		
		if (arrCompletedStrings.size() > 0) {
			sbStringToDisplay
					.append(String
							.format(getResources()
									.getString(
											R.string.progress_bar_description_downloaded_format),
									downloadCountCompleted, downloadCount));
		}

		// show at most the last three completed files
		for (int i = 0; i < 3; i++) {
			int index = arrCompletedStrings.size() - 1 - i;
			
			if (index < 0) {
				break;
			}

			sbStringToDisplay.append(arrCompletedStrings.get(index));
		}
		
		if (arrCompletedStrings.size() > 3) {
			sbStringToDisplay.append("\n" + "...");
		}
		
		showProgressBarWithButtonOption(2,
				sbStringToDisplay.toString(), 1);
	}
	
	long downloadReference;
	DownloadManager downloadManager;
	int downloadIndex;
	int downloadCount;
	int downloadCountCompleted;

	long downloadBitsAtIndex;
	long downloadBitsCompletedAtIndex;
	long downloadBits;
	long downloadBitsCompleted;
	boolean downloadCancelled;
	
	/**
	 * Advances to the next media needing download after downloadIndex. A cancel request is checked
	 * first so no new transfer is queued after it.
	 */
	public void downloadMedia() {
		if (downloadCancelled) {
			initializeDownloadData();
			
			sendMessageOfDownloadCancelled();
			return;
		}
		

		if (downloadCount == downloadCountCompleted) {
			if (downloadCancelled) {
				sendMessageOfDownloadCancelled();
			} else {
				sendMessageOfDownloadComplete();
			}
			return;
		}
		
		int i = downloadIndex + 1;
		SenaCameraMedia cameraMedia;
		// Media with status 1 are counted as completed as the scan passes them. The scan stops at
		// the first status 2, which becomes the next transfer.
		for (; i < data.medias.size(); i++) {
			cameraMedia = data.medias.get(i);
			
			int status = cameraMedia.checkDownloadStatus();

			if (status == 1) {
				downloadCountCompleted += 1;
			} else if (status == 2) {
				downloadBitsAtIndex = cameraMedia.size;
				break;
			}
		}

		// Reaching the end means no status 2 media remained after downloadIndex, so the batch is
		// finished.
		if (i == data.medias.size()) {
			if (downloadCancelled) {
				sendMessageOfDownloadCancelled();
			} else {
				sendMessageOfDownloadComplete();
			}
			return;
		}

		// Wi-Fi and wake locks are created and acquired only once per batch. The null check keeps
		// each later file from acquiring them again.
		if (wifiLock == null) {
			WifiManager wifi = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadMedia:");
			wifiLock.acquire();
		}

		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadMedia:");
			wakeLock.acquire();
		}

		downloadIndex = i;

		cameraMedia = data.medias.get(downloadIndex);
		
		// Type 0 cameras are fetched over HTTP by the system DownloadManager. cameraMedia.name is
		// appended to the camera IP as the URL path, and the file is written under
		// directoryStoredMedia.
		if (data.getCameraType() == 0) {
			String fileNameOnly = cameraMedia.name.substring(cameraMedia.name
					.lastIndexOf(File.separator) + 1);
			
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			
			Uri uriDownload = Uri.parse("http://"+CameraCommand.getCameraIp()+cameraMedia.name);

			new File(getDirectoryStoredMedia(), fileNameOnly);
			
			Uri uriToStore = Uri.parse("file://"+MainActivity.directoryStoredMedia+File.separator+fileNameOnly);
			
			DownloadManager.Request request = new DownloadManager.Request(uriDownload);
			request.setDestinationUri(uriToStore);

			downloadReference = downloadManager.enqueue(request);
			
			// One polling thread serves the whole batch and is started only on the first type 0
			// file.
			if (threadTimeDownload == null) {
				threadTimeDownload = new ThreadTimeDownload();
				threadTimeDownload.start();
			}
			
		} else if (data.getCameraType() == 1) {
			// downloadCancelPerformed is set once completeDownload has handled code 1005. Checking
			// it here keeps a second cancel message from being sent.
			if (downloadCancelled) {
				if (!downloadCancelPerformed) {
					sendMessageOfDownloadCancelled();
				}
				return;
			}
			
			// Per-file counters are reset before the request so the progress text starts this file
			// at 0%.
			downloadBitsAtIndex = cameraMedia.size;
			downloadBitsCompletedAtIndex = 0;
			
			ambaGetFile(cameraMedia.name, cameraMedia.ambarellaFileName, cameraMedia);
		}
	}
	
	public void formatSDCard() {
		showProgressBar(2,
				getResources().getString(
						R.string.progress_bar_description_formatting_sd_card));
		
		if (data.getCameraType() == 0) {
			AsyncTaskRequest request = new AsyncTaskRequest();
			request.setType(114);
			request.execute();
		} else if (data.getCameraType() == 1) {
			ambaFormatSDCard();
		}
	}
	
	public void openCheckFormatSDCard() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setMessage(
						getResources()
								.getString(
										R.string.dialog_message_format_fs_not_match_sd_card));

		// Not cancelable, so the user must choose yes or no explicitly.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(
				getResources().getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						formatSDCard();
					}
				});
		alertDialogBuilder.setNegativeButton(
				getResources().getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

	private void openWarningDialog(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(
				getResources().getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}
}
