/*
 * Shows the values a camera setting can take as a list of rows, and sends the value the user taps
 * to the camera. getView builds each row, ticks the row whose value equals the selected setting's
 * current value, tags the row with its position and attaches the one shared click listener. The
 * listener reads that position back and checks the MainActivity state. It then copies the chosen
 * value into the selected setting and, depending on the camera type, starts an AsyncTaskRequest or
 * asks the activity to stop the Ambarella viewfinder. The adapter reads MainActivity's data and
 * settingIndexSelected, but camera type comes from its own data field, so setData must run before
 * any click or SD-card format.
 */
package com.cyteno.senacamera.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraSettingReferenceValue;

import java.util.ArrayList;

public class SenaCameraArrayAdapterSettingItems extends ArrayAdapter<SenaCameraSettingReferenceValue> {
    /**
     * Only one holder is kept, so after each getView call it refers to the row bound last, not to
     * any particular row.
     */
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater = null;
    /**
     * getCount and getItem read this field rather than the superclass's list, so setArrayList
     * changes what is shown.
     */
    private ArrayList<SenaCameraSettingReferenceValue> arrayList = null;
    /**
     * Stays null until setData is called; the click listener and formatSDCard read the camera type
     * from it.
     */
    private SenaCameraData data = null;
    /**
     * Set by casting the constructor's Context, so the adapter can only be built with a
     * MainActivity.
     */
    private MainActivity context = null;

    private boolean isSwOnOffSwitchTouched = false;

    /**
     * One listener instance is shared by every row; the row's position travels in the view tag set
     * in getView.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The guards run in order and return without feedback: actions disabled by the
            // activity, navigation drawer open, or the activity not in setting-items mode.
            if (!context.actionEnabled())
                return;

            if(context.navigationDrawerFragment.isDrawerOpen())
                return;

            if(context.mode != MainActivity.MODE_SETTING_ITEMS)
                return;

            // getView stores the row position as an Integer tag, so the round trip through
            // toString gives back that position.
            int tag = Integer.parseInt(v.getTag().toString());

            // With a list of three values, tags 0 to 2 pass and anything else is ignored.
            if(tag <= -1 || tag >= arrayList.size())
                return;

            // settingIndexSelected must index the activity's settings list; with five settings, an
            // index of 5 or -1 stops here before get could throw.
            if(context.data.getSettings().size() <= context.data.settingIndexSelected || context.data.settingIndexSelected < 0)
                return;
            Log.e("zo","Context Data Setting Size : " + context.data.getSettings().size() + " / Index : " + context.data.settingIndexSelected);

            SenaCameraSetting setting = context.data.getSettings().get(context.data.settingIndexSelected);
            SenaCameraSettingReferenceValue settingItem = getItem(tag);

            // Tapping the value that is already current sends nothing and shows no progress bar.
            if (setting.intCurrentValue == settingItem.intValue)
                return;

            // The local setting is changed before any request is made, so later rows render with
            // the new value whatever the camera answers.
            setting.intCurrentValue = settingItem.intValue;
            setting.stringCurrentValue = settingItem.stringValue;

            // getView attaches this listener only to the row layout, so ll_setting_item is the
            // only case.
            switch (v.getId()) {
                case R.id.ll_setting_item:
                    // AIT: each listed setting id shows a blocking progress bar and sends its own
                    // request type, carrying the new int and string values. A setting id not in
                    // this chain changes the local value but sends nothing and shows no progress
                    // bar.
                    if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                        if(setting.id == SenaCameraSetting.ID_VIDEO_MODE) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_MODE);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_VIDEO_RESOLUTION) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_RESOLUTION);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_WHITE_BALANCE) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_WHITE_BALANCE);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_CONTRAST_LEVEL) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_CONTRAST_LEVEL);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_SATURATION_LEVEL) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_SATURATION_LEVEL);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_SHARPNESS_LEVEL) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_SHARPNESS_LEVEL);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_VIDEO_QUALITY) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_QUALITY);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_TIMELAPSE_INTERVAL) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_TIMELAPSE_INTERVAL);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_VIDEO_MICROPHONE_GAIN) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_MICROPHONE_GAIN);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                        else if(setting.id == SenaCameraSetting.ID_DATE_FORMAT) {
                            context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
                            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_SET_DATE_FORMAT);
                            asyncTaskRequest.intArg1 = setting.intCurrentValue;
                            asyncTaskRequest.strArg1 = setting.stringCurrentValue;
                            asyncTaskRequest.execute();
                        }
                    }
                    else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                        // The progress bar goes up before the search; it is hidden at the end only
                        // when no matching setting with a valid option is found.
                        context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                        // The Ambarella entry is found by matching its settingIndex to the
                        // selected index. The new value must be a valid option position: with
                        // three options, values 0 to 2 pass.
                        for(int i = 0; i < context.ambarellaCameraSettings.size(); i++) {
                            SenaAmbarellaCameraSetting ambaSetting = context.ambarellaCameraSettings.get(i);

                            if(ambaSetting.getSettingIndex() == context.data.settingIndexSelected) {
                                if(setting.intCurrentValue > -1 && setting.intCurrentValue < ambaSetting.getOptions().size()) {
                                    // The stop-reset reason is set before ambaStopVF is called, so
                                    // it is already in place when the activity stops the
                                    // viewfinder. The return skips hiding the progress bar.
                                    context.ambarellaStopResetVF = SenaCameraData.AMBARELLA_STOP_RESET_VF_SETTING;
                                    context.ambaStopVF();
                                    return;
                                }
                            }
                        }
                        // No matching setting with a valid option: nothing to send
                        context.sendMessageOfHideProgressBar();
                    }
                    break;
            }
        }
    };

    /**
     * The same list is handed to ArrayAdapter and kept in arrayList.
     */
    public SenaCameraArrayAdapterSettingItems(Context context, int resource, ArrayList<SenaCameraSettingReferenceValue> object) {
        super(context, resource, object);

        this.arrayList = object;
        this.inflater = LayoutInflater.from(context);
        this.context = (MainActivity)context;
    }

    /**
     * Shows the progress bar first. AIT cameras get an asynchronous format request and Ambarella
     * cameras are handed to the activity. Needs setData to have run, since it reads the camera
     * type from data.
     */
    public void formatSDCard() {
        this.context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, this.context.getResources().getString(R.string.progress_bar_description_formatting_sd_card));

        if(this.data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            AsyncTaskRequest asyncTaskRequest = new AsyncTaskRequest();
            asyncTaskRequest.setType(AsyncTaskRequest.REQUEST_TYPE_FORMAT_SD_CARD);
            asyncTaskRequest.execute();
        }
        else if(this.data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            this.context.ambaFormatSDCard();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; only Yes, which calls formatSDCard,
     * or No, which cancels, closes it.
     */
    public void openCheckFormatSDCard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context).setMessage(this.context.getResources().getString(R.string.dialog_message_format_sd_card));
        builder.setCancelable(false);

        builder.setPositiveButton(this.context.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                formatSDCard();
            }
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        // The no-title feature has to be requested before show, because show builds the dialog's
        // window content.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null, for example after free has cleared it, so the list view
        // draws no rows.
        int count = 0;

        if(arrayList == null)
            return count;
        else
            count = arrayList.size();

        return count;
    }

    @Override
    public SenaCameraSettingReferenceValue getItem(int position) {
        // A null list gives null. A position outside the list throws from ArrayList.get.
        SenaCameraSettingReferenceValue o = null;

        if(arrayList == null)
            return o;
        else
            o = arrayList.get(position);

        return o;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row already carries its holder in its tag, so inflating and findViewById run
        // only for new rows.
        if(v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.row_setting_items, null);

            viewHolder.llSettingItem = (LinearLayout)v.findViewById(R.id.ll_setting_item);
            // Row height is 9.4% of the screen height: 1920 pixels gives (int)180.48 = 180.
            viewHolder.llSettingItem.getLayoutParams().height = (int)(MainActivity.screenHeight * 0.094f);
            viewHolder.tvSettingItem = (TextView)v.findViewById(R.id.tv_setting_item);
            viewHolder.ivSettingItem = (ImageView)v.findViewById(R.id.iv_setting_item);

            v.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) v.getTag();

        // Uses settingIndexSelected without the listener's bounds check, so that index must be
        // valid whenever the list is drawn.
        SenaCameraSetting setting = context.data.getSettings().get(context.data.settingIndexSelected);
        SenaCameraSettingReferenceValue settingItem = getItem(position);

        viewHolder.tvSettingItem.setText(settingItem.name);

        // The icon's selected state marks the value matching the setting's current int value; it
        // is reset on every bind because rows are recycled.
        if(setting.intCurrentValue == settingItem.intValue)
            viewHolder.ivSettingItem.setSelected(true);
        else
            viewHolder.ivSettingItem.setSelected(false);

        // The position is stored again on each bind, so a recycled row reports the row it now
        // shows, not the one it showed before.
        viewHolder.llSettingItem.setTag(position);
        viewHolder.llSettingItem.setOnClickListener(buttonClickListener);
        // Keeping the row unfocusable lets the click listener get the tap directly.
        viewHolder.llSettingItem.setFocusable(false);

        return v;
    }

    public void setData(SenaCameraData data) {
        this.data = data;
    }

    public SenaCameraData getData() {
        return this.data;
    }

    /**
     * Swaps in a new list and redraws. The superclass's list is left as it was, but getCount and
     * getItem read this field.
     */
    public void setArrayList(ArrayList<SenaCameraSettingReferenceValue> object) {
        arrayList = object;
        notifyDataSetChanged();
    }

    public ArrayList<SenaCameraSettingReferenceValue> getArrayList() {
        return arrayList;
    }

    /**
     * Clears the adapter's references before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        free();
        super.finalize();
    }

    /**
     * After this, getCount returns 0 and getItem returns null, while the click listener and format
     * methods would fail on the null context and data.
     */
    private void free() {
        viewHolder = null;
        inflater = null;
        arrayList = null;
        data = null;
        context = null;
    }

    /**
     * Caches the row layout, label and selection icon so recycled rows skip the findViewById
     * calls.
     */
    class ViewHolder {
        public LinearLayout llSettingItem = null;
        public TextView tvSettingItem = null;
        public ImageView ivSettingItem = null;

        public ViewHolder() {

        }
    }
}
