/*
 * Binds the camera settings list to rows and turns taps on those rows into camera writes or value
 * dialogs. getView inflates one row layout that holds eight alternative sections, hides them all,
 * then shows and fills the one that matches the item's view type, tagging every clickable child
 * with the row position. The shared click listener and the switch's checked-change listener read
 * that tag back and store it in data.settingIndexSelected. They then check whether the item is
 * enabled and either toggle a two-value setting and send it, open one of the activity's dialogs,
 * or start an operation such as SD card formatting. The hosting context must be a MainActivity,
 * and setData must be called before rows are bound or tapped, because both paths read the camera
 * data object.
 */
package com.cyteno.senacamera.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraSetting;

import java.util.ArrayList;

/**
 * ArrayAdapter whose rows all come from R.layout.row_settings. Which part of a row is visible is
 * decided per item on every bind, so any recycled row can serve any setting, whatever its view
 * type.
 */
public class SenaCameraArrayAdapterSettings extends ArrayAdapter<SenaCameraSetting> {
    /**
     * Holder of the row currently being bound. It is reassigned on every getView call, so it only
     * means something inside that call. The listeners never read it; they work from the position
     * tags on the tapped views.
     */
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater = null;
    /**
     * List used for the position bound check in both listeners. getItem reads the list handed to
     * the superclass constructor instead, so after setArrayList the two lists can differ.
     */
    private ArrayList<SenaCameraSetting> arrayList = null;
    /**
     * Camera data shared with the activity's dialogs through settingIndexSelected. It is null
     * until setData is called, and it is dereferenced by getView's layout queries, by the
     * listeners and by formatSDCard.
     */
    private SenaCameraData data = null;
    /**
     * Hosting activity, kept with its concrete type so the adapter can call its dialogs, progress
     * bar, mode field, navigation drawer and camera-specific actions.
     */
    private MainActivity context = null;

    /**
     * Cached references to every child of one inflated row, grouped by the sections a row can
     * show: text, iteration, iteration with unit, on/off switch, general, general with unit, text
     * operation and general operation. The state view type reuses the general operation group.
     */
    class ViewHolder {
        public LinearLayout llSetting = null;

        public LinearLayout llTextView = null;
        public ImageView ivTextViewInfo = null;
        public TextView tvTextViewInfoMargin = null;
        public TextView tvTextView = null;

        public LinearLayout llIteration = null;
        public TextView tvIterationNumber = null;
        public TextView tvIteration = null;
        public ImageView ivIteration = null;

        public LinearLayout llIterationWithUnit = null;
        public TextView tvIterationWithUnitNumber = null;
        public TextView tvIterationWithUnit = null;
        public TextView tvIterationWithUnitUnit = null;
        public ImageView ivIterationWithUnitUnit = null;

        /**
         * Only one of swOnOffSwitch and the image inside llIvOnOffSwitch is shown at a time. Which
         * one depends on whether the switch has a thumb drawable when the row is bound.
         */
        public LinearLayout llOnOffSwitch = null;
        public ImageView ivOnOffSwitchInfo = null;
        public TextView tvOnOffSwitchInfoMargin = null;
        public TextView tvOnOffSwitchTitle = null;
        public SwitchCompat swOnOffSwitch = null;
        public LinearLayout llIvOnOffSwitch = null;
        public ImageView ivOnOffSwitch = null;

        public LinearLayout llGeneral = null;
        public LinearLayout llGeneralMain = null;
        public ImageView ivGeneralInfo = null;
        public TextView tvGeneralInfoMargin = null;
        public TextView tvGeneralTitle = null;
        public TextView tvGeneral = null;
        public ImageView ivGeneral = null;

        public LinearLayout llGeneralWithUnit = null;
        public LinearLayout llGeneralWithUnitMain = null;
        public ImageView ivGeneralWithUnitInfo = null;
        public TextView tvGeneralWithUnitInfoMargin = null;
        public TextView tvGeneralWithUnitTitle = null;
        public TextView tvGeneralWithUnit = null;
        public TextView tvGeneralWithUnitUnit = null;
        public ImageView ivGeneralWithUnitUnit = null;

        public LinearLayout llTextViewOperation = null;
        public LinearLayout llTextViewOperationMain = null;
        public ImageView ivTextViewOperationInfo = null;
        public TextView tvTextViewOperationInfoMargin = null;
        public TextView tvTextViewOperationTitle = null;
        public Button btTextViewOperation = null;
        public ImageView ivTextViewOperation = null;

        public LinearLayout llGeneralOperation = null;
        public LinearLayout llGeneralOperationMain = null;
        public ImageView ivGeneralOperationInfo = null;
        public TextView tvGeneralOperationInfoMargin = null;
        public TextView tvGeneralOperationTitle = null;
        public Button btGeneralOperation = null;
    }

    /**
     * The same list goes both to ArrayAdapter and to arrayList. The cast means c must be a
     * MainActivity; any other Context makes construction fail with a ClassCastException.
     */
    public SenaCameraArrayAdapterSettings(Context c, int rscId, ArrayList<SenaCameraSetting> arrays) {
        super(c, rscId, arrays);
        arrayList = arrays;
        inflater = LayoutInflater.from(c);
        context = (MainActivity) c;
    }

    /**
     * Called from the positive button of the format confirmation dialog. It first shows a progress
     * bar that disables actions, then starts the format by the route the connected camera type
     * needs.
     */
    public void formatSDCard() {
        // show progress bar
        context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_formatting_sd_card));

        // format sd card
        if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) { // general
            // AIT cameras are driven through an AsyncTaskRequest whose type selects the format
            // command. Unlike the setting writes, this request carries no int or string argument.
            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType(AsyncTaskRequest.REQUEST_TYPE_FORMAT_SD_CARD);
            request.execute();
        } else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) { // ambarella
            // Ambarella cameras are formatted by a call into the activity rather than through a
            // request object.
            context.ambaFormatSDCard();
        }
    }

    /**
     * Asks for confirmation before a reset to default settings, in a dialog without a title. The
     * negative button cancels the dialog; the positive one only closes it.
     */
    public void openCheckFactoryReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.dialog_message_default_setting));
        // Not cancelable, so the back key and touches outside the dialog do not dismiss it; the
        // user has to press one of the two buttons.
        builder.setCancelable(false);

        // yes
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // no
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        // Window features have to be requested before the dialog's content is installed, which is
        // why this call sits between create and show. It removes the title bar so only the message
        // is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Confirmation step in front of formatSDCard, opened by the operation row whose item id is
     * ID_FORMAT_SD_CARD. Only the positive button leads to the format; the negative one cancels
     * the dialog.
     */
    public void openCheckFormatSDCard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.dialog_message_format_sd_card));
        // Like the reset dialog, this cannot be dismissed without choosing, so a format is never
        // started or skipped by an accidental touch outside.
        builder.setCancelable(false);

        // yes
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dialog button callbacks run on the UI thread, so formatSDCard can show its
                // progress bar directly from here.
                formatSDCard();
            }
        });

        // no
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Delegates to ArrayAdapter, so the row count comes from the list passed to the constructor,
     * not from the arrayList field.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public SenaCameraSetting getItem(int position) {
        // Also delegates to ArrayAdapter; both listeners call it after their own bound check
        // against arrayList.
        return super.getItem(position);
    }

    /**
     * Set by any touch on a switch and cleared by the next checked change. This lets
     * onCheckedChanged tell a user toggle apart from the setChecked calls made while binding. It
     * is one field for the whole adapter, shared by the switches of all rows.
     */
    private boolean isSwOnOffSwitchTouched = false;

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // Reuses convertview when the list offers one. Only a null convertview leads to inflating
        // a new row, looking up its children and attaching the switch listeners.
        View view = convertview;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the row root's layout parameters from XML are not
            // applied. Section heights are set in code below instead.
            view = inflater.inflate(R.layout.row_settings, null);

            viewHolder.llSetting = (LinearLayout) view.findViewById(R.id.ll_setting);

            viewHolder.llTextView = (LinearLayout) view.findViewById(R.id.ll_setting_text_view);
            // Each section's height is 9.4 percent of MainActivity.screenHeight, truncated to an
            // int. On a screen 1920 pixels tall that is 1920 × 0.094 = 180.48, so 180 pixels. The
            // same factor is used for all eight sections, so rows have equal heights whichever
            // section is shown.
            viewHolder.llTextView.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.ivTextViewInfo = (ImageView) view.findViewById(R.id.iv_setting_text_view_info);
            viewHolder.tvTextViewInfoMargin = (TextView) view.findViewById(R.id.tv_setting_text_view_info_margin);
            viewHolder.tvTextView = (TextView) view.findViewById(R.id.tv_setting_text_view);

            viewHolder.llIteration = (LinearLayout) view.findViewById(R.id.ll_setting_iteration);
            viewHolder.llIteration.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.tvIterationNumber = (TextView) view.findViewById(R.id.tv_setting_iteration_number);
            viewHolder.tvIteration = (TextView) view.findViewById(R.id.tv_setting_iteration);
            viewHolder.ivIteration = (ImageView) view.findViewById(R.id.iv_setting_iteration);

            viewHolder.llIterationWithUnit = (LinearLayout) view.findViewById(R.id.ll_setting_iteration_with_unit);
            viewHolder.llIterationWithUnit.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.tvIterationWithUnitNumber = (TextView) view.findViewById(R.id.tv_setting_iteration_with_unit_number);
            viewHolder.tvIterationWithUnit = (TextView) view.findViewById(R.id.tv_setting_iteration_with_unit);
            viewHolder.tvIterationWithUnitUnit = (TextView) view.findViewById(R.id.tv_setting_iteration_with_unit_unit);
            viewHolder.ivIterationWithUnitUnit = (ImageView) view.findViewById(R.id.iv_setting_iteration_with_unit_unit);

            viewHolder.llOnOffSwitch = (LinearLayout) view.findViewById(R.id.ll_setting_on_off_switch);
            viewHolder.llOnOffSwitch.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.ivOnOffSwitchInfo = (ImageView) view.findViewById(R.id.iv_setting_on_off_switch_info);
            viewHolder.tvOnOffSwitchInfoMargin = (TextView) view.findViewById(R.id.tv_setting_on_off_switch_info_margin);
            viewHolder.tvOnOffSwitchTitle = (TextView) view.findViewById(R.id.tv_setting_on_off_switch_title);
            // The switch sits next to an image fallback in llIvOnOffSwitch; getView decides on
            // each bind which of the two is visible.
            viewHolder.swOnOffSwitch = (SwitchCompat) view.findViewById(R.id.sw_setting_on_off_switch);
            viewHolder.llIvOnOffSwitch = (LinearLayout) view.findViewById(R.id.ll_iv_setting_on_off_switch);
            viewHolder.ivOnOffSwitch = (ImageView) view.findViewById(R.id.iv_setting_on_off_switch);

            // Returns false so the switch still handles the touch itself and toggles. The listener
            // only records that a user is touching a switch.
            viewHolder.swOnOffSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    isSwOnOffSwitchTouched = true;
                    return false;
                }
            });
            // Attached once per inflated row, so it stays on the switch while the row is recycled.
            // The row it acts on is read from the tag that getView rewrites on each bind, not from
            // the holder.
            viewHolder.swOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Drops checked changes that did not follow a touch, which covers setChecked
                    // during binding. Clearing the flag here means one touch allows one handled
                    // change. The early returns that follow ignore the change while actions are
                    // disabled, while the navigation drawer is open, or outside the two settings
                    // modes.
                    if (isSwOnOffSwitchTouched == false) return;
                    isSwOnOffSwitchTouched = false;

                    // action enabled or not
                    if (context.actionEnabled() == false) return;

                    // open navigation drawer or not
                    if (context.navigationDrawerFragment.isDrawerOpen()) return;

                    // mode
                    if (context.mode != MainActivity.MODE_SETTINGS && context.mode != MainActivity.MODE_WIFI_SETTINGS) return;

                    // position
                    int position = Integer.parseInt(buttonView.getTag().toString());
                    // The tag is the Integer position stored during binding, read back through
                    // toString and parseInt. A position outside 0 to arrayList.size() - 1 stops
                    // here before the item lookup; for example, position 5 in a list of 5 items is
                    // rejected.
                    if (position <= -1 || position >= arrayList.size()) return;

                    // data
                    data.settingIndexSelected = position;

                    // item
                    SenaCameraSetting item = getItem(data.settingIndexSelected);

                    // enabled or not
                    boolean enabled = item.checkEnabled(context);
                    // A disabled setting is not toggled. The user sees the item's constraint
                    // message if it has a non-empty one, and nothing happens otherwise. The switch
                    // itself has already flipped visually at this point.
                    if (enabled == false) {
                        String constraintMessage = item.getConstraintMessage(context);
                        if (constraintMessage != null && constraintMessage.length() > 0) {
                            // open message dialog
                            context.openMessageDialog(constraintMessage);
                        }

                        return;
                    }

                    // switch
                    if (item.getReferenceValueIndexWithIntValue(true) == 0) {
                        // Two-value toggle: if the current value is reference entry 0 it moves to
                        // entry 1, and any other index moves it to entry 0. Both the int and the
                        // string value are copied so either form can be sent. The item must hold
                        // at least two reference values, because entry 1 is read. The item is
                        // changed before anything is sent.
                        item.intCurrentValue = item.referenceValues.get(1).intValue;
                        item.stringCurrentValue = item.referenceValues.get(1).stringValue;
                    } else {
                        item.intCurrentValue = item.referenceValues.get(0).intValue;
                        item.stringCurrentValue = item.referenceValues.get(0).stringValue;
                    }

                    // send setting index and setting value
                    context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));
                    // The progress bar is shown before the branch on camera type. The AIT path
                    // does not hide it here. The Ambarella path either stops the view finder with
                    // the bar still up, or hides the bar when no matching setting is found.
                    if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) { // general
                        // Only three setting ids are mapped to a request type here. The new int
                        // and string values travel as intArg1 and strArg1.
                        AsyncTaskRequest request = new AsyncTaskRequest();
                        if (item.id == SenaCameraSetting.ID_DATE_CAPTION) {
                            request.setType(AsyncTaskRequest.REQUEST_TYPE_SET_DATE_CAPTION);
                        } else if (item.id == SenaCameraSetting.ID_SPEAKER_SOUND_RECODRDING) {
                            request.setType(AsyncTaskRequest.REQUEST_TYPE_SET_SPEAKER_SOUND_RECORDING);
                        } else if (item.id == SenaCameraSetting.ID_AUTO_CAM_SLEEP) {
                            request.setType(AsyncTaskRequest.REQUEST_TYPE_SET_AUTO_CAM_SLEEP);
                        }
                        request.intArg1 = item.intCurrentValue;
                        request.strArg1 = item.stringCurrentValue;
                        request.execute();
                    } else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) { // ambarella
                        // Looks for the Ambarella setting whose index equals
                        // context.data.settingIndexSelected and whose option list has an entry for
                        // the new int value; for example, value 1 needs at least two options. If
                        // the loop finds none, it ends and the progress bar is hidden without
                        // anything being sent.
                        for (int i = 0; i < context.ambarellaCameraSettings.size(); i++) {
                            SenaAmbarellaCameraSetting ambarellaCameraSetting = context.ambarellaCameraSettings.get(i);
                            if (ambarellaCameraSetting.getSettingIndex() == context.data.settingIndexSelected && item.intCurrentValue > -1 && item.intCurrentValue < ambarellaCameraSetting.getOptions().size()) {
                                // The stop-reset reason is stored before ambaStopVF is called. The
                                // method then returns at once, leaving the progress bar showing.
                                context.ambarellaStopResetVF = SenaCameraData.AMBARELLA_STOP_RESET_VF_SETTING;

                                // stop view finder
                                context.ambaStopVF();
                                return;
                            }
                        }

                        // hide progress bar
                        context.sendMessageOfHideProgressBar();
                    }
                }
            });

            // General section: a title with an optional info icon, plus one value text on the
            // right.
            viewHolder.llGeneral = (LinearLayout) view.findViewById(R.id.ll_setting_general);
            viewHolder.llGeneral.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.llGeneralMain = (LinearLayout) view.findViewById(R.id.ll_setting_general_main);
            viewHolder.ivGeneralInfo = (ImageView) view.findViewById(R.id.iv_setting_general_info);
            viewHolder.tvGeneralInfoMargin = (TextView) view.findViewById(R.id.tv_setting_general_info_margin);
            viewHolder.tvGeneralTitle = (TextView) view.findViewById(R.id.tv_setting_general_title);
            viewHolder.tvGeneral = (TextView) view.findViewById(R.id.tv_setting_general);
            viewHolder.ivGeneral = (ImageView) view.findViewById(R.id.iv_setting_general);

            viewHolder.llGeneralWithUnit = (LinearLayout) view.findViewById(R.id.ll_setting_general_with_unit);
            viewHolder.llGeneralWithUnit.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.llGeneralWithUnitMain = (LinearLayout) view.findViewById(R.id.ll_setting_general_with_unit_main);
            viewHolder.ivGeneralWithUnitInfo = (ImageView) view.findViewById(R.id.iv_setting_general_with_unit_info);
            viewHolder.tvGeneralWithUnitInfoMargin = (TextView) view.findViewById(R.id.tv_setting_general_with_unit_info_margin);
            viewHolder.tvGeneralWithUnitTitle = (TextView) view.findViewById(R.id.tv_setting_general_with_unit_title);
            viewHolder.tvGeneralWithUnit = (TextView) view.findViewById(R.id.tv_setting_general_with_unit);
            viewHolder.tvGeneralWithUnitUnit = (TextView) view.findViewById(R.id.tv_setting_general_with_unit_unit);
            viewHolder.ivGeneralWithUnitUnit = (ImageView) view.findViewById(R.id.iv_setting_general_with_unit_unit);

            viewHolder.llTextViewOperation = (LinearLayout) view.findViewById(R.id.ll_setting_text_view_operation);
            viewHolder.llTextViewOperation.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.llTextViewOperationMain = (LinearLayout) view.findViewById(R.id.ll_setting_text_view_operation_main);
            viewHolder.ivTextViewOperationInfo = (ImageView) view.findViewById(R.id.iv_setting_text_view_operation_info);
            viewHolder.tvTextViewOperationInfoMargin = (TextView) view.findViewById(R.id.tv_setting_text_view_operation_info_margin);
            viewHolder.tvTextViewOperationTitle = (TextView) view.findViewById(R.id.tv_setting_text_view_operation_title);
            viewHolder.btTextViewOperation = (Button) view.findViewById(R.id.bt_setting_text_view_operation);
            viewHolder.ivTextViewOperation = (ImageView) view.findViewById(R.id.iv_setting_text_view_operation);

            viewHolder.llGeneralOperation = (LinearLayout) view.findViewById(R.id.ll_setting_general_operation);
            viewHolder.llGeneralOperation.getLayoutParams().height = (int) (MainActivity.screenHeight * 0.094f);
            viewHolder.llGeneralOperationMain = (LinearLayout) view.findViewById(R.id.ll_setting_general_operation_main);
            viewHolder.ivGeneralOperationInfo = (ImageView) view.findViewById(R.id.iv_setting_general_operation_info);
            viewHolder.tvGeneralOperationInfoMargin = (TextView) view.findViewById(R.id.tv_setting_general_operation_info_margin);
            viewHolder.tvGeneralOperationTitle = (TextView) view.findViewById(R.id.tv_setting_general_operation_title);
            viewHolder.btGeneralOperation = (Button) view.findViewById(R.id.bt_setting_general_operation);

            // The holder is stored as the row's tag, so a recycled convertview gets its child
            // references back without another round of findViewById.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // All eight sections are hidden first, because a recycled row still shows whatever section
        // its previous item used. The branches below then make at most one section visible. A view
        // type that matches no branch leaves a visible row with no content.
        viewHolder.llTextView.setVisibility(View.GONE);
        viewHolder.llIteration.setVisibility(View.GONE);
        viewHolder.llIterationWithUnit.setVisibility(View.GONE);
        viewHolder.llOnOffSwitch.setVisibility(View.GONE);
        viewHolder.llGeneral.setVisibility(View.GONE);
        viewHolder.llGeneralWithUnit.setVisibility(View.GONE);
        viewHolder.llTextViewOperation.setVisibility(View.GONE);
        viewHolder.llGeneralOperation.setVisibility(View.GONE);

        // Any exception while binding an item sends control to the catch at the end, which hides
        // the whole row instead of leaving it half filled. Setting VISIBLE first undoes that
        // hiding for a recycled row that failed an earlier bind.
        try {
            view.setVisibility(View.VISIBLE);
            SenaCameraSetting item = getItem(position);
            // enabled only decides colors and selected states here. The listeners call
            // checkEnabled again when a row is tapped rather than using this value.
            boolean enabled = item.checkEnabled(context);
            // Values are right aligned and vertically centered by default. The item can ask for
            // left or center alignment, depending on the camera data.
            int gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            int viewAlignment = item.getViewAlignment(data);
            if (viewAlignment == SenaCameraSetting.VIEW_ALIGNMENT_LEFT) {
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } else if (viewAlignment == SenaCameraSetting.VIEW_ALIGNMENT_CENTER) {
                gravity = Gravity.CENTER;
            }

            // The section is chosen from getViewType(data), computed with the current camera data.
            // The click listener picks its dialog from the item's viewType field instead.
            int viewType = item.getViewType(data);
            if (viewType == SenaCameraSetting.VIEW_TYPE_TEXT_VIEW) {
                viewHolder.tvTextView.setText(item.name);
                // The info icon and its margin are shown only when the item has a non-empty
                // description. Tapping either one opens the info dialog.
                if (item.description == null || item.description.length() < 1) {
                    viewHolder.ivTextViewInfo.setVisibility(View.GONE);
                    viewHolder.tvTextViewInfoMargin.setVisibility(View.GONE);
                } else {
                    viewHolder.ivTextViewInfo.setVisibility(View.VISIBLE);
                    viewHolder.tvTextViewInfoMargin.setVisibility(View.VISIBLE);
                }

                viewHolder.llTextView.setVisibility(View.VISIBLE);
            } else if (viewType == SenaCameraSetting.VIEW_TYPE_ON_OFF_SWITCH) {
                viewHolder.tvOnOffSwitchTitle.setText(item.name);
                if (item.description == null || item.description.length() < 1) {
                    viewHolder.ivOnOffSwitchInfo.setVisibility(View.GONE);
                    viewHolder.tvOnOffSwitchInfoMargin.setVisibility(View.GONE);
                } else {
                    viewHolder.ivOnOffSwitchInfo.setVisibility(View.VISIBLE);
                    viewHolder.tvOnOffSwitchInfoMargin.setVisibility(View.VISIBLE);
                }

                // When the SwitchCompat has no thumb drawable, it is made invisible and the image
                // view takes its place. INVISIBLE rather than GONE keeps the hidden view's space,
                // so the title keeps the same width in both modes.
                if (viewHolder.swOnOffSwitch.getThumbDrawable() == null) {
                    viewHolder.swOnOffSwitch.setVisibility(View.INVISIBLE);
                    viewHolder.llIvOnOffSwitch.setVisibility(View.VISIBLE);
                    viewHolder.ivOnOffSwitch.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.swOnOffSwitch.setVisibility(View.VISIBLE);
                    viewHolder.llIvOnOffSwitch.setVisibility(View.INVISIBLE);
                    viewHolder.ivOnOffSwitch.setVisibility(View.INVISIBLE);
                }

                // In image mode the enabled state is shown by choosing between two selector
                // drawables. In switch mode it is shown only through the title color.
                if (enabled) {
                    if (viewHolder.swOnOffSwitch.getThumbDrawable() == null) {
                        viewHolder.ivOnOffSwitch.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_on_off_switch, null));
                    } else {
                        viewHolder.tvOnOffSwitchTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                    }
                } else {
                    if (viewHolder.swOnOffSwitch.getThumbDrawable() == null) {
                        viewHolder.ivOnOffSwitch.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_on_off_switch_disabled, null));
                    } else {
                        viewHolder.tvOnOffSwitchTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                    }
                }

                // Reference index 0 is shown as off and any other index as on. For the image, the
                // selected state drives its selector drawable. For the switch, the thumb and the
                // track are tinted by multiplying with the off or on colors, and then the checked
                // state is set.
                if (item.getReferenceValueIndexWithIntValue(true) == 0) {
                    if (viewHolder.swOnOffSwitch.getThumbDrawable() == null) {
                        viewHolder.ivOnOffSwitch.setSelected(false);
                    } else {
                        viewHolder.swOnOffSwitch.getThumbDrawable().setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.switch_thumb_off, null), PorterDuff.Mode.MULTIPLY);
                        viewHolder.swOnOffSwitch.getTrackDrawable().setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.switch_track_off, null), PorterDuff.Mode.MULTIPLY);
                        // setChecked fires the checked-change listener. Without a pending touch,
                        // the flag makes that listener return at once, so binding does not
                        // normally send a value.
                        viewHolder.swOnOffSwitch.setChecked(false);
                    }
                } else {
                    if (viewHolder.swOnOffSwitch.getThumbDrawable() == null) {
                        viewHolder.ivOnOffSwitch.setSelected(true);
                    } else {
                        viewHolder.swOnOffSwitch.getThumbDrawable().setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.switch_thumb_on, null), PorterDuff.Mode.MULTIPLY);
                        viewHolder.swOnOffSwitch.getTrackDrawable().setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.switch_track_on, null), PorterDuff.Mode.MULTIPLY);
                        viewHolder.swOnOffSwitch.setChecked(true);
                    }
                }

                viewHolder.llOnOffSwitch.setVisibility(View.VISIBLE);
            } else if (viewType >= SenaCameraSetting.VIEW_TYPE_CHECK_BOX && viewType <= SenaCameraSetting.VIEW_TYPE_SEEK_BAR) {
                boolean valueFromReferenceValues = false;
                // For the edit text types and the FM radio preset, an int value is turned into
                // text by getStringFromIntValue with argument 0 instead of being looked up among
                // the reference values.
                if (viewType == SenaCameraSetting.VIEW_TYPE_EDIT_TEXT || viewType == SenaCameraSetting.VIEW_TYPE_EDIT_TEXT_WITH_UNIT || viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET) {
                    valueFromReferenceValues = true;
                }

                // An iteration of -1 marks a setting without a repeat number. Those settings use
                // the general layouts, which have a title and an info icon.
                if (item.iteration == -1) {
                    if (item.unit != null && item.unit.length() >= 1) {
                        // general with unit
                        viewHolder.tvGeneralWithUnitTitle.setText(item.name);
                        if (item.description == null || item.description.length() < 1) {
                            viewHolder.ivGeneralWithUnitInfo.setVisibility(View.GONE);
                            viewHolder.tvGeneralWithUnitInfoMargin.setVisibility(View.GONE);
                        } else {
                            viewHolder.ivGeneralWithUnitInfo.setVisibility(View.VISIBLE);
                            viewHolder.tvGeneralWithUnitInfoMargin.setVisibility(View.VISIBLE);
                        }
                        // An int value is shown as the item's formatted text, else as the label of
                        // the matching reference value when there are any, else as the raw number;
                        // 30 with no reference values shows as "30". A string value is shown as
                        // the current string, else as the first reference string, else as empty
                        // text.
                        if (item.getValueType() == SenaCameraSetting.VALUE_TYPE_INT) {
                            if (valueFromReferenceValues) {
                                viewHolder.tvGeneralWithUnit.setText(item.getStringFromIntValue(context, 0));
                            } else {
                                if (item.referenceValues.size() > 0) {
                                    viewHolder.tvGeneralWithUnit.setText(item.getReferenceValueStringWithIntValue());
                                } else {
                                    viewHolder.tvGeneralWithUnit.setText(Integer.toString(item.intCurrentValue));
                                }
                            }
                        } else {
                            if (item.stringCurrentValue == null || item.stringCurrentValue.length() < 1) {
                                if (item.referenceValues.size() > 0 && item.referenceValues.get(0).stringValue != null) {
                                    viewHolder.tvGeneralWithUnit.setText(item.referenceValues.get(0).stringValue);
                                } else {
                                    viewHolder.tvGeneralWithUnit.setText("");
                                }
                            } else {
                                viewHolder.tvGeneralWithUnit.setText(item.stringCurrentValue);
                            }
                        }
                        // Enabled rows use white for the title and the pressed color for the value
                        // and the unit, and mark the unit views as selected. Disabled rows use the
                        // disabled color throughout and clear the selection.
                        if (enabled) {
                            viewHolder.tvGeneralWithUnitTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                            viewHolder.tvGeneralWithUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));
                            viewHolder.tvGeneralWithUnitUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));

                            viewHolder.tvGeneralWithUnitUnit.setSelected(true);
                            viewHolder.ivGeneralWithUnitUnit.setSelected(true);
                        } else {
                            viewHolder.tvGeneralWithUnitTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                            viewHolder.tvGeneralWithUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                            viewHolder.tvGeneralWithUnitUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));

                            viewHolder.tvGeneralWithUnitUnit.setSelected(false);
                            viewHolder.ivGeneralWithUnitUnit.setSelected(false);
                        }
                        // A positive viewWidthMain replaces the XML widths with weights. A zero
                        // width combined with a weight makes LinearLayout share the space by
                        // weight alone. The title area gets viewWidthMain, the unit gets
                        // viewWidthUnit, and the value gets what remains of
                        // VIEW_WIDTH_TOTAL_GENERAL_WITH_UNIT. If the total were 10, main 5 and
                        // unit 2, the value would get 3. Note that parameters2 goes to the unit
                        // and parameters3 to the value.
                        if (item.viewWidthMain > 0) {
                            LinearLayout.LayoutParams parameters1 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, item.viewWidthMain);
                            LinearLayout.LayoutParams parameters2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, item.viewWidthUnit);
                            LinearLayout.LayoutParams parameters3 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, SenaCameraSetting.VIEW_WIDTH_TOTAL_GENERAL_WITH_UNIT - item.viewWidthMain - item.viewWidthUnit);
                            viewHolder.llGeneralWithUnitMain.setLayoutParams(parameters1);
                            viewHolder.tvGeneralWithUnit.setLayoutParams(parameters3);
                            viewHolder.tvGeneralWithUnitUnit.setLayoutParams(parameters2);
                        }
                        viewHolder.tvGeneralWithUnit.setGravity(gravity);
                        // The unit text is set on every bind, so a recycled row never keeps
                        // another item's unit.
                        viewHolder.tvGeneralWithUnitUnit.setText(item.unit);

                        viewHolder.llGeneralWithUnit.setVisibility(View.VISIBLE);
                    } else {
                        // general
                        viewHolder.tvGeneralTitle.setText(item.name);
                        // Same description rule as the other sections: icon and margin appear only
                        // for a non-empty description.
                        if (item.description == null || item.description.length() < 1) {
                            viewHolder.ivGeneralInfo.setVisibility(View.GONE);
                            viewHolder.tvGeneralInfoMargin.setVisibility(View.GONE);
                        } else {
                            viewHolder.ivGeneralInfo.setVisibility(View.VISIBLE);
                            viewHolder.tvGeneralInfoMargin.setVisibility(View.VISIBLE);
                        }
                        if (item.getValueType() == SenaCameraSetting.VALUE_TYPE_INT) {
                            if (valueFromReferenceValues) {
                                viewHolder.tvGeneral.setText(item.getStringFromIntValue(context, 0));
                            } else {
                                if (item.referenceValues.size() > 0) {
                                    viewHolder.tvGeneral.setText(item.getReferenceValueStringWithIntValue());
                                } else {
                                    viewHolder.tvGeneral.setText(Integer.toString(item.intCurrentValue));
                                }
                            }
                        } else {
                            if (item.stringCurrentValue == null || item.stringCurrentValue.length() < 1) {
                                if (item.referenceValues.size() > 0 && item.referenceValues.get(0).stringValue != null) {
                                    viewHolder.tvGeneral.setText(item.referenceValues.get(0).stringValue);
                                } else {
                                    viewHolder.tvGeneral.setText("");
                                }
                            } else {
                                viewHolder.tvGeneral.setText(item.stringCurrentValue);
                            }
                        }
                        if (enabled) {
                            viewHolder.tvGeneralTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                            viewHolder.tvGeneral.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));

                            viewHolder.tvGeneral.setSelected(true);
                            viewHolder.ivGeneral.setSelected(true);
                        } else {
                            viewHolder.tvGeneralTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                            viewHolder.tvGeneral.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));

                            viewHolder.tvGeneral.setSelected(false);
                            viewHolder.ivGeneral.setSelected(false);
                        }
                        // Here there are only two parts: the title area gets viewWidthMain, and
                        // the value gets VIEW_WIDTH_TOTAL_GENERAL minus that weight.
                        if (item.viewWidthMain > 0) {
                            LinearLayout.LayoutParams parameters1 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, item.viewWidthMain);
                            LinearLayout.LayoutParams parameters2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, SenaCameraSetting.VIEW_WIDTH_TOTAL_GENERAL - item.viewWidthMain);
                            viewHolder.llGeneralMain.setLayoutParams(parameters1);
                            viewHolder.tvGeneral.setLayoutParams(parameters2);
                        }
                        viewHolder.tvGeneral.setGravity(gravity);

                        viewHolder.llGeneral.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (item.unit != null && item.unit.length() >= 1) {
                        // iteration with unit
                        viewHolder.tvIterationWithUnitNumber.setText(String.format("%d", item.iteration + 1));
                        if (item.getValueType() == SenaCameraSetting.VALUE_TYPE_INT) {
                            if (valueFromReferenceValues) {
                                viewHolder.tvIterationWithUnit.setText(item.getStringFromIntValue(context, 0));
                            } else {
                                if (item.referenceValues.size() > 0) {
                                    viewHolder.tvIterationWithUnit.setText(item.getReferenceValueStringWithIntValue());
                                } else {
                                    viewHolder.tvIterationWithUnit.setText(Integer.toString(item.intCurrentValue));
                                }
                            }
                        } else {
                            if (item.stringCurrentValue == null || item.stringCurrentValue.length() < 1) {
                                if (item.referenceValues.size() > 0 && item.referenceValues.get(0).stringValue != null) {
                                    viewHolder.tvIterationWithUnit.setText(item.referenceValues.get(0).stringValue);
                                } else {
                                    viewHolder.tvIterationWithUnit.setText("");
                                }
                            } else {
                                viewHolder.tvIterationWithUnit.setText(item.stringCurrentValue);
                            }
                        }
                        if (enabled) {
                            viewHolder.tvIterationWithUnitNumber.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                            viewHolder.tvIterationWithUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));
                            viewHolder.tvIterationWithUnitUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));

                            viewHolder.tvIterationWithUnitUnit.setSelected(true);
                            viewHolder.ivIterationWithUnitUnit.setSelected(true);
                        } else {
                            viewHolder.tvIterationWithUnitNumber.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                            viewHolder.tvIterationWithUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                            viewHolder.tvIterationWithUnitUnit.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));

                            viewHolder.tvIterationWithUnitUnit.setSelected(false);
                            viewHolder.ivIterationWithUnitUnit.setSelected(false);
                        }
                        // This is checked after the enabled colors, so an item with a description
                        // shows its number in the pressed color even when the row is disabled.
                        if (item.description != null && item.description.length() >= 1) {
                            viewHolder.tvIterationWithUnitNumber.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));
                        }
                        // Unlike the general layouts, the main weight goes to the value text
                        // itself. The unit gets the rest of VIEW_WIDTH_TOTAL_ITERATION_WITH_UNIT.
                        if (item.viewWidthMain > 0) {
                            LinearLayout.LayoutParams parameters1 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, item.viewWidthMain);
                            LinearLayout.LayoutParams parameters2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, SenaCameraSetting.VIEW_WIDTH_TOTAL_ITERATION_WITH_UNIT - item.viewWidthMain);
                            viewHolder.tvIterationWithUnit.setLayoutParams(parameters1);
                            viewHolder.tvIterationWithUnitUnit.setLayoutParams(parameters2);
                        }
                        viewHolder.tvIterationWithUnit.setGravity(gravity);
                        viewHolder.tvIterationWithUnitUnit.setText(item.unit);

                        viewHolder.llIterationWithUnit.setVisibility(View.VISIBLE);
                    } else {
                        // iteration
                        viewHolder.tvIterationNumber.setText(String.format("%d", item.iteration + 1));
                        if (item.getValueType() == SenaCameraSetting.VALUE_TYPE_INT) {
                            if (valueFromReferenceValues) {
                                viewHolder.tvIteration.setText(item.getStringFromIntValue(context, 0));
                            } else {
                                if (item.referenceValues.size() > 0) {
                                    viewHolder.tvIteration.setText(item.getReferenceValueStringWithIntValue());
                                } else {
                                    viewHolder.tvIteration.setText(Integer.toString(item.intCurrentValue));
                                }
                            }
                        } else {
                            if (item.stringCurrentValue == null || item.stringCurrentValue.length() < 1) {
                                if (item.referenceValues.size() > 0 && item.referenceValues.get(0).stringValue != null) {
                                    viewHolder.tvIteration.setText(item.referenceValues.get(0).stringValue);
                                } else {
                                    viewHolder.tvIteration.setText("");
                                }
                            } else {
                                viewHolder.tvIteration.setText(item.stringCurrentValue);
                            }
                        }
                        if (enabled) {
                            viewHolder.tvIterationNumber.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                            viewHolder.tvIteration.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));

                            viewHolder.tvIteration.setSelected(true);
                            viewHolder.ivIteration.setSelected(true);
                        } else {
                            viewHolder.tvIterationNumber.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                            viewHolder.tvIteration.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));

                            viewHolder.tvIteration.setSelected(false);
                            viewHolder.ivIteration.setSelected(false);
                        }
                        if (item.description != null && item.description.length() >= 1) {
                            viewHolder.tvIterationNumber.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));
                        }
                        // The plain iteration section keeps its XML widths; only the gravity of
                        // its value follows the item's alignment.
                        viewHolder.tvIteration.setGravity(gravity);

                        viewHolder.llIteration.setVisibility(View.VISIBLE);
                    }
                }
            } else if (viewType == SenaCameraSetting.VIEW_TYPE_OPERATION_TEXT_VIEW) {
                // a failure here keeps the row visible with its listeners
                try {
                    viewHolder.tvTextViewOperationTitle.setText(item.name);
                    if (item.description == null || item.description.length() < 1) {
                        viewHolder.ivTextViewOperationInfo.setVisibility(View.GONE);
                        viewHolder.tvTextViewOperationInfoMargin.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivTextViewOperationInfo.setVisibility(View.VISIBLE);
                        viewHolder.tvTextViewOperationInfoMargin.setVisibility(View.VISIBLE);
                    }

                    // The button text comes from getOperationName. In the enabled state it uses
                    // the warning color rather than the pressed color used elsewhere.
                    viewHolder.btTextViewOperation.setText(item.getOperationName(context));
                    if (enabled) {
                        viewHolder.tvTextViewOperationTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                        viewHolder.btTextViewOperation.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_warning, null));

                        viewHolder.btTextViewOperation.setSelected(true);
                        viewHolder.ivTextViewOperation.setSelected(true);
                    } else {
                        viewHolder.tvTextViewOperationTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                        viewHolder.btTextViewOperation.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));

                        viewHolder.btTextViewOperation.setSelected(false);
                        viewHolder.ivTextViewOperation.setSelected(false);
                    }
                    if (item.viewWidthMain > 0) {
                        LinearLayout.LayoutParams parameters1 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, item.viewWidthMain);
                        LinearLayout.LayoutParams parameters2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, SenaCameraSetting.VIEW_WIDTH_TOTAL_GENERAL - item.viewWidthMain);
                        viewHolder.llTextViewOperationMain.setLayoutParams(parameters1);
                        viewHolder.btTextViewOperation.setLayoutParams(parameters2);
                    }
                    viewHolder.btTextViewOperation.setGravity(gravity);
                    // In this section the button is filled and styled but always left invisible.
                    // Its space is kept, and taps on the row go to the section's own click
                    // listener.
                    viewHolder.btTextViewOperation.setVisibility(View.INVISIBLE);

                    viewHolder.llTextViewOperation.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            } else if (viewType == SenaCameraSetting.VIEW_TYPE_OPERATION_GENERAL) {
                // a failure here keeps the row visible with its listeners
                try {
                    viewHolder.tvGeneralOperationTitle.setText(item.name);
                    if (item.description == null || item.description.length() < 1) {
                        viewHolder.ivGeneralOperationInfo.setVisibility(View.GONE);
                        viewHolder.tvGeneralOperationInfoMargin.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivGeneralOperationInfo.setVisibility(View.VISIBLE);
                        viewHolder.tvGeneralOperationInfoMargin.setVisibility(View.VISIBLE);
                    }

                    // Same layout as the text operation section. Here the enabled button text uses
                    // the pressed color and no image is updated.
                    viewHolder.btGeneralOperation.setText(item.getOperationName(context));
                    if (enabled) {
                        viewHolder.tvGeneralOperationTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                        viewHolder.btGeneralOperation.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));

                        viewHolder.btGeneralOperation.setSelected(true);
                    } else {
                        viewHolder.tvGeneralOperationTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                        viewHolder.btGeneralOperation.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));

                        viewHolder.btGeneralOperation.setSelected(false);
                    }
                    if (item.viewWidthMain > 0) {
                        LinearLayout.LayoutParams parameters1 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, item.viewWidthMain);
                        LinearLayout.LayoutParams parameters2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, SenaCameraSetting.VIEW_WIDTH_TOTAL_GENERAL - item.viewWidthMain);
                        viewHolder.llGeneralOperationMain.setLayoutParams(parameters1);
                        viewHolder.btGeneralOperation.setLayoutParams(parameters2);
                    }
                    viewHolder.btGeneralOperation.setGravity(gravity);
                    // The operation button is visible only when the item has a non-empty
                    // stringDefaultValue.
                    if (item.stringDefaultValue == null || item.stringDefaultValue.length() <= 0) {
                        viewHolder.btGeneralOperation.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.btGeneralOperation.setVisibility(View.VISIBLE);
                    }

                    viewHolder.llGeneralOperation.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            } else if (viewType == SenaCameraSetting.VIEW_TYPE_STATE_GENERAL) {
                // a failure here keeps the row visible with its listeners
                try {
                    // State rows reuse the general operation section. Taps on that section end
                    // early for TYPE_STATE items in the click listener.
                    viewHolder.tvGeneralOperationTitle.setText(item.name);
                    if (item.description == null || item.description.length() < 1) {
                        viewHolder.ivGeneralOperationInfo.setVisibility(View.GONE);
                        viewHolder.tvGeneralOperationInfoMargin.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivGeneralOperationInfo.setVisibility(View.VISIBLE);
                        viewHolder.tvGeneralOperationInfoMargin.setVisibility(View.VISIBLE);
                    }

                    // The value uses the same fallbacks as the value rows, except for the
                    // getStringFromIntValue case: the reference label or the raw int, else the
                    // current string, then the first reference string, then empty text.
                    if (item.getValueType() == SenaCameraSetting.VALUE_TYPE_INT) {
                        if (item.referenceValues.size() > 0) {
                            viewHolder.btGeneralOperation.setText(item.getReferenceValueStringWithIntValue());
                        } else {
                            viewHolder.btGeneralOperation.setText(Integer.toString(item.intCurrentValue));
                        }
                    } else {
                        if (item.stringCurrentValue == null || item.stringCurrentValue.length() < 1) {
                            if (item.referenceValues.size() > 0 && item.referenceValues.get(0).stringValue != null) {
                                viewHolder.btGeneralOperation.setText(item.referenceValues.get(0).stringValue);
                            } else {
                                viewHolder.btGeneralOperation.setText("");
                            }
                        } else {
                            viewHolder.btGeneralOperation.setText(item.stringCurrentValue);
                        }
                    }
                    if (enabled) {
                        viewHolder.tvGeneralOperationTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_white, null));
                        viewHolder.btGeneralOperation.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_pressed, null));
                    } else {
                        viewHolder.tvGeneralOperationTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                        viewHolder.btGeneralOperation.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_disabled, null));
                    }
                    if (item.viewWidthMain > 0) {
                        LinearLayout.LayoutParams parameters1 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, item.viewWidthMain);
                        LinearLayout.LayoutParams parameters2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, SenaCameraSetting.VIEW_WIDTH_TOTAL_GENERAL - item.viewWidthMain);
                        viewHolder.llGeneralOperationMain.setLayoutParams(parameters1);
                        viewHolder.btGeneralOperation.setLayoutParams(parameters2);
                    }
                    viewHolder.btGeneralOperation.setGravity(gravity);
                    viewHolder.btGeneralOperation.setVisibility(View.INVISIBLE);

                    viewHolder.llGeneralOperation.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }

            // click listener
            viewHolder.ivTextViewInfo.setTag(position);
            // Every clickable child gets the position as its tag on each bind, because a recycled
            // row's children still carry the previous item's position. One listener object serves
            // all of them and tells them apart by view id.
            viewHolder.ivTextViewInfo.setOnClickListener(buttonClickListener);
            // Not focusable, so these children do not take focus away from the list row.
            viewHolder.ivTextViewInfo.setFocusable(false);
            viewHolder.tvTextViewInfoMargin.setTag(position);
            viewHolder.tvTextViewInfoMargin.setOnClickListener(buttonClickListener);
            viewHolder.tvTextViewInfoMargin.setFocusable(false);

            viewHolder.ivOnOffSwitchInfo.setTag(position);
            viewHolder.ivOnOffSwitchInfo.setOnClickListener(buttonClickListener);
            viewHolder.ivOnOffSwitchInfo.setFocusable(false);
            viewHolder.tvOnOffSwitchInfoMargin.setTag(position);
            viewHolder.tvOnOffSwitchInfoMargin.setOnClickListener(buttonClickListener);
            viewHolder.tvOnOffSwitchInfoMargin.setFocusable(false);

            viewHolder.ivGeneralInfo.setTag(position);
            viewHolder.ivGeneralInfo.setOnClickListener(buttonClickListener);
            viewHolder.ivGeneralInfo.setFocusable(false);
            viewHolder.tvGeneralInfoMargin.setTag(position);
            viewHolder.tvGeneralInfoMargin.setOnClickListener(buttonClickListener);
            viewHolder.tvGeneralInfoMargin.setFocusable(false);

            viewHolder.ivGeneralWithUnitInfo.setTag(position);
            viewHolder.ivGeneralWithUnitInfo.setOnClickListener(buttonClickListener);
            viewHolder.ivGeneralWithUnitInfo.setFocusable(false);
            viewHolder.tvGeneralWithUnitInfoMargin.setTag(position);
            viewHolder.tvGeneralWithUnitInfoMargin.setOnClickListener(buttonClickListener);
            viewHolder.tvGeneralWithUnitInfoMargin.setFocusable(false);

            viewHolder.ivTextViewOperationInfo.setTag(position);
            viewHolder.ivTextViewOperationInfo.setOnClickListener(buttonClickListener);
            viewHolder.ivTextViewOperationInfo.setFocusable(false);
            viewHolder.tvTextViewOperationInfoMargin.setTag(position);
            viewHolder.tvTextViewOperationInfoMargin.setOnClickListener(buttonClickListener);
            viewHolder.tvTextViewOperationInfoMargin.setFocusable(false);

            viewHolder.ivGeneralOperationInfo.setTag(position);
            viewHolder.ivGeneralOperationInfo.setOnClickListener(buttonClickListener);
            viewHolder.ivGeneralOperationInfo.setFocusable(false);
            viewHolder.tvGeneralOperationInfoMargin.setTag(position);
            viewHolder.tvGeneralOperationInfoMargin.setOnClickListener(buttonClickListener);
            viewHolder.tvGeneralOperationInfoMargin.setFocusable(false);

            // The whole iteration and general sections are click targets; a tap on one opens the
            // value dialog that matches the item.
            viewHolder.llIteration.setTag(position);
            viewHolder.llIteration.setOnClickListener(buttonClickListener);
            viewHolder.llIteration.setFocusable(false);

            viewHolder.llIterationWithUnit.setTag(position);
            viewHolder.llIterationWithUnit.setOnClickListener(buttonClickListener);
            viewHolder.llIterationWithUnit.setFocusable(false);

            // The switch gets no click listener: a tap on it already toggles and sends through
            // the checked-change listener set up in the creation branch.
            viewHolder.swOnOffSwitch.setTag(position);
            viewHolder.swOnOffSwitch.setFocusable(false);
            // The image that stands in for a switch without a thumb drawable is clickable. Through
            // buttonClickListener it runs the same toggle and send sequence as the switch.
            viewHolder.ivOnOffSwitch.setTag(position);
            viewHolder.ivOnOffSwitch.setOnClickListener(buttonClickListener);
            viewHolder.ivOnOffSwitch.setFocusable(false);

            viewHolder.llGeneral.setTag(position);
            viewHolder.llGeneral.setOnClickListener(buttonClickListener);
            viewHolder.llGeneral.setFocusable(false);

            viewHolder.llGeneralWithUnit.setTag(position);
            viewHolder.llGeneralWithUnit.setOnClickListener(buttonClickListener);
            viewHolder.llGeneralWithUnit.setFocusable(false);

            viewHolder.llTextViewOperation.setTag(position);
            viewHolder.llTextViewOperation.setOnClickListener(buttonClickListener);
            viewHolder.llTextViewOperation.setFocusable(false);

            viewHolder.llGeneralOperation.setTag(position);
            viewHolder.llGeneralOperation.setOnClickListener(buttonClickListener);
            viewHolder.llGeneralOperation.setFocusable(false);
        } catch (Exception e) {
            // The row stays in the list but takes no space. The next successful bind of this
            // recycled view makes it visible again.
            view.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * One listener for every tagged child of every row. It applies the same gates as the switch
     * listener: actions enabled, drawer closed, one of the two settings modes, and a position in
     * range. It stores the position in data.settingIndexSelected before any dialog is opened, then
     * dispatches on the id of the tapped view.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // action enabled or not
            if (context.actionEnabled() == false) return;

            // open navigation drawer or not
            if (context.navigationDrawerFragment.isDrawerOpen()) return;

            // mode
            if (context.mode != MainActivity.MODE_SETTINGS && context.mode != MainActivity.MODE_WIFI_SETTINGS) return;

            // position
            int position = Integer.parseInt(v.getTag().toString());
            // The position is parsed from the Integer tag set in getView and checked against
            // arrayList before getItem is called.
            if (position <= -1 || position >= arrayList.size()) return;

            // data
            data.settingIndexSelected = position;

            // item
            SenaCameraSetting item = getItem(data.settingIndexSelected);

            // The cases are grouped by what a tap does: show info, toggle a two-value setting,
            // open a value dialog, or run an operation.
            switch (v.getId()) {
                case R.id.iv_setting_text_view_info:
                case R.id.tv_setting_text_view_info_margin:
                case R.id.iv_setting_on_off_switch_info:
                case R.id.tv_setting_on_off_switch_info_margin:
                case R.id.iv_setting_general_info:
                case R.id.tv_setting_general_info_margin:
                case R.id.iv_setting_general_with_unit_info:
                case R.id.tv_setting_general_with_unit_info_margin:
                case R.id.iv_setting_text_view_operation_info:
                case R.id.tv_setting_text_view_operation_info_margin:
                case R.id.iv_setting_general_operation_info:
                case R.id.tv_setting_general_operation_info_margin:
                case R.id.tv_setting_iteration_number:
                case R.id.tv_setting_iteration_with_unit_number:
                    // Info taps open the info dialog only when the item has a description. The
                    // dialog is opened without arguments, after the selected index has been stored
                    // above.
                    if (item.description != null && item.description.length() >= 1) {
                        // open info dialog
                        context.openInfoDialog();
                    }

                    break;
                // Same toggle and send sequence as the switch's checked-change listener, reached
                // here through the image that replaces the switch.
                case R.id.sw_setting_on_off_switch:
                case R.id.iv_setting_on_off_switch:
                    // enabled or not
                    boolean enabled = item.checkEnabled(context);
                    if (enabled == false) {
                        String constraintMessage = item.getConstraintMessage(context);
                        if (constraintMessage != null && constraintMessage.length() > 0) {
                            // open message dialog
                            context.openMessageDialog(constraintMessage);
                        }

                        return;
                    }

                    // switch
                    if (item.getReferenceValueIndexWithIntValue(true) == 0) {
                        // For a setting whose reference values are off then on, a current value at
                        // entry 0 takes entry 1's int and string, and a current value at entry 1
                        // goes back to entry 0.
                        item.intCurrentValue = item.referenceValues.get(1).intValue;
                        item.stringCurrentValue = item.referenceValues.get(1).stringValue;
                    } else {
                        item.intCurrentValue = item.referenceValues.get(0).intValue;
                        item.stringCurrentValue = item.referenceValues.get(0).stringValue;
                    }

                    // send setting index and setting value
                    context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));
                    if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) { // general
                        AsyncTaskRequest request = new AsyncTaskRequest();
                        if (item.id == SenaCameraSetting.ID_DATE_CAPTION) {
                            request.setType(AsyncTaskRequest.REQUEST_TYPE_SET_DATE_CAPTION);
                        } else if (item.id == SenaCameraSetting.ID_SPEAKER_SOUND_RECODRDING) {
                            request.setType(AsyncTaskRequest.REQUEST_TYPE_SET_SPEAKER_SOUND_RECORDING);
                        } else if (item.id == SenaCameraSetting.ID_AUTO_CAM_SLEEP) {
                            request.setType(AsyncTaskRequest.REQUEST_TYPE_SET_AUTO_CAM_SLEEP);
                        }
                        request.intArg1 = item.intCurrentValue;
                        request.strArg1 = item.stringCurrentValue;
                        request.execute();
                    } else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) { // ambarella
                        // As in the switch listener: a matching Ambarella setting with enough
                        // options stops the view finder and returns; otherwise the progress bar is
                        // hidden.
                        for (int i = 0; i < context.ambarellaCameraSettings.size(); i++) {
                            SenaAmbarellaCameraSetting ambarellaCameraSetting = context.ambarellaCameraSettings.get(i);
                            if (ambarellaCameraSetting.getSettingIndex() == context.data.settingIndexSelected && item.intCurrentValue > -1 && item.intCurrentValue < ambarellaCameraSetting.getOptions().size()) {
                                context.ambarellaStopResetVF = SenaCameraData.AMBARELLA_STOP_RESET_VF_SETTING;

                                // stop view finder
                                context.ambaStopVF();
                                return;
                            }
                        }

                        // hide progress bar
                        context.sendMessageOfHideProgressBar();
                    }

                    break;
                // A value row first passes the enabled check, then picks its dialog from
                // item.viewType. Radio, list and FM region types get the single int choice dialog.
                // Check box and multi list types get the multi-selection dialog. Wheel picker and
                // seek bar get the wheel picker. FM presets get the FM radio dialog, and every
                // other type gets the string dialog.
                case R.id.ll_setting_iteration:
                case R.id.ll_setting_iteration_with_unit:
                case R.id.ll_setting_general:
                case R.id.ll_setting_general_with_unit:
                    // enabled or not
                    enabled = item.checkEnabled(context);
                    if (enabled == false) {
                        String constraintMessage = item.getConstraintMessage(context);
                        if (constraintMessage != null && constraintMessage.length() > 0) {
                            // open message dialog
                            context.openMessageDialog(constraintMessage);
                        }

                        return;
                    }

                    switch (item.viewType) {
                        case SenaCameraSetting.VIEW_TYPE_RADIO_BUTTON:
                        case SenaCameraSetting.VIEW_TYPE_LIST_VIEW:
                        case SenaCameraSetting.VIEW_TYPE_FMRADIO_REGION:
                            context.openIntValueDialog();
                            break;
                        case SenaCameraSetting.VIEW_TYPE_CHECK_BOX:
                        case SenaCameraSetting.VIEW_TYPE_LIST_VIEW_MULTI:
                            context.openIntValueForMultiSelectionDialog();
                            break;
                        case SenaCameraSetting.VIEW_TYPE_WHEEL_PICKER:
                        case SenaCameraSetting.VIEW_TYPE_SEEK_BAR:
                            context.openIntValueWithWheelPickerDialog();
                            break;
                        case SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET:
                            context.openFMRadioDialog();
                            break;
                        default:
                            context.openStringValueDialog();
                            break;
                    }

                    break;
                // State items stop here, so a state row is display only. Other operation items
                // pass the enabled check and then act by id. Wi-Fi reactivation sends a request
                // under a progress bar. SD card formatting and factory reset ask for confirmation
                // first. The Wi-Fi settings item switches the drawer to MODE_WIFI_SETTINGS, and
                // other ids do nothing.
                case R.id.ll_setting_general_operation:
                case R.id.ll_setting_text_view_operation:
                    if (item.type == SenaCameraSetting.TYPE_STATE) return;

                    // enabled or not
                    enabled = item.checkEnabled(context);
                    if (enabled == false) {
                        String constraintMessage = item.getConstraintMessage(context);
                        if (constraintMessage != null && constraintMessage.length() > 0) {
                            // open message dialog
                            context.openMessageDialog(constraintMessage);
                        }

                        return;
                    }

                    if (item.id == SenaCameraSetting.ID_WIFI_REACTIVATE) {
                        // show progress bar
                        context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, context.getResources().getString(R.string.progress_bar_description_writing_data));

                        // send request
                        AsyncTaskRequest request = new AsyncTaskRequest();
                        // The reactivation request carries no arguments; the progress bar shown
                        // before it is not hidden in this method.
                        request.setType(AsyncTaskRequest.REQUEST_TYPE_REACTIVATE_WIFI_INFO);
                        request.execute();
                    } else if (item.id == SenaCameraSetting.ID_FORMAT_SD_CARD) {
                        // check format sd card
                        openCheckFormatSDCard();
                    } else if (item.id == SenaCameraSetting.ID_WIFI_SETTINGS) {
                        // select navigation drawer item
                        context.navigationDrawerFragment.selectItem(MainActivity.MODE_WIFI_SETTINGS);
                    } else if (item.id == SenaCameraSetting.ID_FACTORY_RESET) {
                        // check factory reset
                        openCheckFactoryReset();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be called before rows are bound or tapped. getView reads this object, and the listeners
     * write the selected index into it.
     */
    public void setData(SenaCameraData d) {
        data = d;
    }

    public SenaCameraData getData() {
        return data;
    }

    /**
     * Replaces only the list used for the listeners' bound check. The adapter's rows and getItem
     * still come from the list given to the constructor.
     */
    public void setArrayList(ArrayList<SenaCameraSetting> arrays) {
        arrayList = arrays;
    }

    public ArrayList<SenaCameraSetting> getArrayList() {
        return arrayList;
    }

    /**
     * Runs when the adapter is garbage collected and drops its references before the superclass
     * finalizer runs.
     */
    @Override
    protected void finalize() throws Throwable {
        // free
        free();

        super.finalize();
    }

    /**
     * Clears every reference field of the adapter; it is called only from finalize.
     */
    private void free() {
        viewHolder = null;
        inflater = null;
        arrayList = null;
        data = null;
        context = null;
    }
}
