/*
 * Shows the camera's Wi-Fi SSID and encryption-key settings in a list and lets the user write them
 * back to the camera. onCreateView binds the list to the activity's shared SenaCameraData and
 * wires the Back and Apply rows. onStart puts the data into Wi-Fi-settings mode and asks the
 * camera for its state. onResume and updateFragment enable Apply only when either value differs
 * from its original, or leave the page if the camera is recording. Apply opens a confirmation
 * dialog whose Yes button runs applyWifiSettings, which sends both values by a path chosen from
 * the camera type.
 */
package com.cyteno.senacamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteno.senacamera.adapter.SenaCameraArrayAdapterSettings;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraSetting;

public class FragmentWifiSettings extends Fragment {

	ListView					lvSettings;
	TextView					tvWifiSettingsTitle;
	LinearLayout				linearLayout;
	private LinearLayout		llBack = null;
	private LinearLayout		llApply = null;
	private ImageView			ivApply = null;
	
	/**
	 * newInstance returns this same object on every call after the first, so one fragment instance
	 * is reused across view creations.
	 */
	private static FragmentWifiSettings fragment = null;
	public static FragmentWifiSettings newInstance() {
		if (fragment == null) {
			fragment = new FragmentWifiSettings();
		}
		
	    return fragment;
	}

	public FragmentWifiSettings() {
	}
	
	/**
	 * The write is sent only when both settings are found and both indices fall inside the
	 * settings list; if either lookup gives -1 or an index past the end, nothing happens and no
	 * progress bar is shown.
	 */
	public void applyWifiSettings() {
		MainActivity activity = (MainActivity) getActivity();
		SenaCameraData data = activity.data;
		
		int iIndexSsid = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_SSID);
		int iIndexEncryptionKey = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_ENCRYPTION_KEY);
		if (iIndexSsid > -1 && iIndexSsid < data.getSettings().size() &&
			iIndexEncryptionKey > -1 && iIndexEncryptionKey < data.getSettings().size()) {
			activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, activity.getResources().getString(R.string.progress_bar_description_writing_data));
	    	// The progress bar is already shown here, so for a camera type other than AIT or
	    	// Ambarella the bar appears but no write is sent from this method.
	    	if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
				AsyncTaskRequest	asyncTaskRequest = new AsyncTaskRequest();
				asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_UPDATE_WIFI_INFO);
				// Both arguments are the edited current values, not the original ones: strArg1
				// carries the SSID and strArg2 the key.
				asyncTaskRequest.strArg1 = data.getSettings().get(iIndexSsid).stringCurrentValue;
				asyncTaskRequest.strArg2 = data.getSettings().get(iIndexEncryptionKey).stringCurrentValue;
				asyncTaskRequest.execute();
	    	}
	    	else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
	    		activity.ambaSetWifiSetting(data.getSettings().get(iIndexSsid).stringCurrentValue, data.getSettings().get(iIndexEncryptionKey).stringCurrentValue);
	    	}
		}
	}
	
	public void openCheckApplyWifiSettings() {
		final MainActivity activity = (MainActivity) getActivity();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.dialog_message_apply_wifi_settings));
		// Because the dialog is not cancelable, it closes only through Yes or No.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.dialog_yes), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FragmentWifiSettings.this.applyWifiSettings();
			}
		});

		dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.dialog_no), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = dialogBuilder.create();

		// The title is removed before show(), because Android window features must be requested
		// before the dialog's content is added.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_wifi_settings, container, false);
		
		tvWifiSettingsTitle = (TextView) linearLayout.findViewById(R.id.tv_wifi_settings_title);

    	lvSettings = (ListView) linearLayout.findViewById(R.id.lv_wifi_settings);
		// The adapter is built on the activity's wifiSettings list, so edits made through rows act
		// on the same shared data that applyWifiSettings reads.
		SenaCameraArrayAdapterSettings array_adapter = new SenaCameraArrayAdapterSettings((MainActivity) getActivity(), R.layout.row_settings, ((MainActivity) getActivity()).data.wifiSettings);
		array_adapter.setData(((MainActivity) getActivity()).data);
		lvSettings.setAdapter(array_adapter);
		
		llBack = (LinearLayout) linearLayout.findViewById(R.id.ll_wifi_settings_back);
		llBack.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				// Clicks are ignored while the activity reports actions as disabled.
				if (!activity.actionEnabled())
					return;
				
				// Going back goes through the drawer's selectItem, so the drawer's selection state
				// and the activity callback run just as they would for a menu tap.
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_SETTINGS);
		    }
		});

		llApply = (LinearLayout) linearLayout.findViewById(R.id.ll_wifi_settings_apply);
		llApply.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				if (!activity.actionEnabled())
					return;
				
				openCheckApplyWifiSettings();
		    }
		});

		ivApply = (ImageView) linearLayout.findViewById(R.id.iv_wifi_settings_apply);

		return linearLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The list is scrolled back to the top each time the fragment starts.
		lvSettings.smoothScrollToPosition(0);
	
		MainActivity activity = (MainActivity) getActivity();
		SenaCameraData data = activity.data;
		// Nothing in this class sets this flag back to false.
		data.isWifiSettings = true;

		activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, activity.getResources().getString(R.string.progress_bar_description_reading_data));
    	// AIT cameras get a camera-status request and Ambarella cameras an ambaGetRecordTime call;
    	// for any other type the progress bar stays shown with no read started here.
    	if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
			AsyncTaskRequest	asyncTaskRequest = new AsyncTaskRequest();
			asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
			asyncTaskRequest.execute();
    	}
    	else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA)
    		activity.ambaGetRecordTime();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		updateFragment();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The view references are dropped because the reused singleton outlives its view
		// hierarchy; onCreateView assigns them again.
		linearLayout = null;
		tvWifiSettingsTitle = null;
		lvSettings = null;
		llBack = null;
		llApply = null;
		ivApply = null;
	}
	
	public void updateFragment() {
		MainActivity activity = (MainActivity) getActivity();
		// Returns early when the fragment is not attached, for example when applyCameraChange
		// arrives before attach or after detach.
		if (activity == null)
			return;
		
		SenaCameraData data = activity.data;

		// While recording, the Wi-Fi page is left by returning to modePrevious, and neither the
		// Apply state nor the list is updated.
		if (activity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
			activity.navigationDrawerFragment.selectItem(activity.modePrevious);
			return;
		}
		
		int iIndexSsid = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_SSID);
		int iIndexEncryptionKey = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_ENCRYPTION_KEY);
		if (iIndexSsid > -1 && iIndexSsid < data.getSettings().size() &&
			iIndexEncryptionKey > -1 && iIndexEncryptionKey < data.getSettings().size()) {
			SenaCameraSetting settingSsid = data.getSettings().get(iIndexSsid);
			SenaCameraSetting settingEncryptionKey = data.getSettings().get(iIndexEncryptionKey);
			// Apply is enabled as soon as either value differs from its original; for example, a
			// changed SSID with an unchanged key enables it. If either setting is missing, the
			// Apply state is left as it was.
			if (settingSsid.stringOrigValue.equals(settingSsid.stringCurrentValue) &&
				settingEncryptionKey.stringOrigValue.equals(settingEncryptionKey.stringCurrentValue)) {
				llApply.setEnabled(false);
				ivApply.setEnabled(false);
			}
			else {
				llApply.setEnabled(true);
				ivApply.setEnabled(true);
			}
		}
		
		((SenaCameraArrayAdapterSettings) lvSettings.getAdapter()).notifyDataSetChanged();		
	}
	
	/**
	 * Only change type 10006 triggers a refresh; all other values are ignored.
	 */
	public void applyCameraChange(int type) {
		// A recording change goes through updateFragment, which leaves this page if the camera is
		// now recording.
		if (type == CameraSniffer.CAMERA_CHANGE_RECORDING)
			updateFragment();
	}
}
