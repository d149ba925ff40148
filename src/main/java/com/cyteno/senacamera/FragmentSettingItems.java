/*
 * Shows the selectable values of the currently chosen camera setting in a list titled with that
 * setting's name, plus a back row that returns to the previous mode. On start it clears the Wi-Fi
 * settings flag, shows a progress bar that disables actions, and asks the camera for its state by
 * a path that depends on the camera type. updateFragment fills the title and list from the shared
 * data, and leaves for the previous mode while the camera is recording. applyCameraChange lets
 * camera change notifications trigger that refresh.
 */
package com.cyteno.senacamera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteno.senacamera.adapter.SenaCameraArrayAdapterSettingItems;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraSetting;

public class FragmentSettingItems extends Fragment {

    LinearLayout linearLayout = null;

    private static FragmentSettingItems fragment = null;

    private TextView tvSettingItemsTitle = null;
    private ListView lvSettingItems = null;

    private LinearLayout llSettingItemsBack = null;

    public FragmentSettingItems() {
    }

    /**
     * Singleton
     */
    public static FragmentSettingItems newInstance() {
        // Every caller gets the same instance, which is never reset here.
        if(fragment == null) {
            fragment = new FragmentSettingItems();

        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout =
                (LinearLayout) inflater.inflate(R.layout.fragment_main_setting_items, container, false);

        tvSettingItemsTitle = (TextView) linearLayout.findViewById(R.id.tv_setting_items_title);
        lvSettingItems = (ListView) linearLayout.findViewById(R.id.lv_setting_items);

        MainActivity activity = (MainActivity) getActivity();
        activity.data.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);
        // The adapter starts with a null list and gets its rows later, when updateFragment calls
        // setArrayList.
        SenaCameraArrayAdapterSettingItems lvAdapter =
                new SenaCameraArrayAdapterSettingItems(activity, R.layout.row_setting_items, null);
        lvAdapter.setData(activity.data);
        lvSettingItems.setAdapter(lvAdapter);

        llSettingItemsBack = (LinearLayout) linearLayout.findViewById(R.id.ll_setting_items_back);
        llSettingItemsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                // Returns to whatever mode the activity recorded as previous, not to a fixed
                // screen.
                activity.navigationDrawerFragment.selectItem(activity.modePrevious);
            }
        });

        return linearLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        lvSettingItems.smoothScrollToPosition(0);

        //show progress bar
        MainActivity activity = (MainActivity)getActivity();
        SenaCameraData data = activity.data;

        data.isWifiSettings = false;

        // The progress bar is shown before any request is sent. For a camera type other than AIT
        // or Ambarella, no request is made here.
        activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, activity.getResources().getString(R.string.progress_bar_description_reading_data));

        if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            AsyncTaskRequest taskRequest = new AsyncTaskRequest();
            taskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
            taskRequest.execute();
        } else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            activity.ambaGetRecordTime();
        }

    }

    public void updateFragment() {
        MainActivity activity = (MainActivity)getActivity();
        if(activity == null) {
            return;
        }

        SenaCameraData data = activity.data;

        // While the camera is recording, the screen leaves before touching the title or the list.
        if(activity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
            activity.navigationDrawerFragment.selectItem(activity.modePrevious);
            return;
        }
        // settingIndexSelected must point into getSettings(); the same entry supplies both the
        // upper-cased title and the list values.
        tvSettingItemsTitle.setText(data.getSettings().get(data.settingIndexSelected).name.toUpperCase());

        SenaCameraArrayAdapterSettingItems lvAdapter =
                (SenaCameraArrayAdapterSettingItems)lvSettingItems.getAdapter();
        lvAdapter.setArrayList(
                data.getSettings().get(data.settingIndexSelected).referenceValues);
    }

    public void applyCameraChange(int type) {
        // Change types other than settings and recording are ignored.
        if(type == CameraSniffer.CAMERA_CHANGE_SETTINGS || type == CameraSniffer.CAMERA_CHANGE_RECORDING) {
            updateFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view references are cleared; the static instance stays set for the next
        // newInstance call.
        linearLayout = null;

        tvSettingItemsTitle = null;
        lvSettingItems = null;
        llSettingItemsBack = null;
    }
}
