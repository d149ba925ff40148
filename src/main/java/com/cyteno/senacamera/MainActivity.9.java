package com.cyteno.senacamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraSetting;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class MainActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment navigationDrawerFragment;

    public ArrayList<SenaAmbarellaCameraSetting> ambarellaCameraSettings;
    public SenaCameraData data;
    Uri item;
    public int ambarellaStopResetVF;

    /**
     * Wheel adapter for preset values: each item shows (minValue + index * stepValue) scaled by
     * 0.01, and the value 0 is shown as the empty string.
     */
    private class FMRadioWheelAdapter extends NumericWheelAdapter {
        public FMRadioWheelAdapter(Context context, int minValue, int maxValue, int stepValue) {
            super(context, minValue, maxValue, stepValue);

        }

        @Override
        public CharSequence getItemText(int index) {
            try {
                if (index >= 0 && index < getItemsCount()) {
                    int inputInt = minValue + (index * stepValue);

                    // 0 means no preset
                    if (inputInt == 0) {
                        return context.getResources().getString(R.string.empty);
                    }

                    // Uses the configured locale, so the decimal separator follows it. For
                    // example, 8750 becomes "87.5" and 10800 becomes "108.0".
                    String result = String.format(context.getResources().getConfiguration().locale, "%4.1f", (inputInt * 0.01f));
                    return result;
                }

            } catch (Exception ex) {
            }

            return null;
        }
    }

    /**
     * Edits the selected setting through an enable toggle plus either a wheel or a text field. An
     * intCurrentValue of 0 means disabled, so an enabled value is never left at 0.
     */
    public void openFMRadioDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // iteration is zero-based and -1 means none. Iteration 0 gives the title "Name 1".
        if (setting.iteration > -1) {
            builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
        } else {
            builder.setTitle(setting.name.trim());
        }

        builder.setCancelable(false);
        builder.setMessage("");

        final View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_fmradio, null);
        final ImageView imageViewEnable = (ImageView) alertDialogView.findViewById(R.id.iv_enable);
        final WheelView wheelView = (WheelView) alertDialogView.findViewById(R.id.wv_fmradio);
        final EditText editText = (EditText) alertDialogView.findViewById(R.id.et_fmradio);
        final Button buttonNext = (Button) alertDialogView.findViewById(R.id.bt_fmradio_next);

        imageViewEnable.setSelected(setting.intCurrentValue != 0 ? true : false);

        // wheel picker
        int wheelIndex = 0;
        wheelView.setVisibleItems(5);
        wheelView.setEnabled(true);
        wheelView.setVisibility(View.VISIBLE);

        FMRadioWheelAdapter numericWheelAdapter = new FMRadioWheelAdapter(this, setting.valueMin, setting.valueMax, setting.valueStep);

        // While disabled, the range collapses to min = max = 0 with step 1, so the wheel holds
        // exactly one item and it shows as empty.
        if (setting.intCurrentValue == 0) {
            numericWheelAdapter.maxValue = 0;
            numericWheelAdapter.minValue = 0;
            numericWheelAdapter.stepValue = 1;
        } else {
            wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
        }

        wheelView.setViewAdapter(numericWheelAdapter);
        // An index of -1 or one past the end falls back to the first item so setCurrentItem stays
        // in range.
        wheelIndex = (wheelIndex <= -1 || wheelIndex >= numericWheelAdapter.getItemsCount()) ? 0 : wheelIndex;
        // The wheel wraps around only when it has more than 50 items. This is recomputed wherever
        // the adapter range changes.
        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
        wheelView.setCurrentItem(wheelIndex);

        // edit text
        editText.setSingleLine();
        editText.setInputType(setting.getInputType());
        // The dialog opens in wheel mode. The Next button switches to the text field.
        editText.setVisibility(View.INVISIBLE);
        editText.setEnabled(false);

        builder.setView(alertDialogView);
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        // The null listener is replaced in onShow. Our own button listener keeps the dialog open
        // when validation fails, where the default one would always dismiss it.
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
        final AlertDialog alert = builder.create();

        imageViewEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                if (v.isSelected() == false) {

                    imageViewEnable.setSelected(true);

                    // When re-enabled, the value starts from the preset for empty. If that is 0,
                    // it falls back to valueMin, because 0 would read as disabled again.
                    setting.intCurrentValue = setting.getFMRadioPresetValueForEmpty(data);

                    if (setting.intCurrentValue == 0) {
                        setting.intCurrentValue = setting.valueMin;
                    }

                    if (wheelView.getVisibility() == View.VISIBLE) {
                        wheelView.setEnabled(true);

                        // Restores the real range that the disabled state collapsed, then
                        // repositions the wheel on the restored value.
                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = setting.valueMin;
                        numericWheelAdapter.maxValue = setting.valueMax;
                        numericWheelAdapter.stepValue = setting.valueStep;

                        int wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
                        wheelIndex = (wheelIndex <= -1 || wheelIndex >= wheelView.getViewAdapter().getItemsCount()) ? 0 : wheelIndex;
                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(wheelIndex);
                        // The adapter fields were changed in place, so the wheel must be redrawn
                        // to show the new items.
                        wheelView.invalidateWheel(true);

                    } else {

                        String value = setting.getStringFromIntValue(MainActivity.this, 0x01);
                        editText.setEnabled(true);

                        if (value != null) {
                            editText.setText(value);
                            editText.setSelection(0, editText.getText().toString().length());
                        }
                        editText.requestFocus();
                        // Shows the keyboard for the text field while the dialog is visible.
                        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                } else { // 누를 때마다 enable <-> disable toggle

                    imageViewEnable.setSelected(false);
                    setting.intCurrentValue = 0; // disable 선택시 wheel이나 edit text type에 상관 없이 intValue 값을 0으로 바꿔준다.

                    if (wheelView.getVisibility() == View.VISIBLE) {
                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = 0;
                        numericWheelAdapter.maxValue = 0;
                        numericWheelAdapter.stepValue = 1;

                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(0);

                        wheelView.invalidateWheel(true);
                        wheelView.setEnabled(false);

                    } else {
                        editText.setText(getResources().getString(R.string.empty)); // empty를 표시해 줌.
                        editText.setEnabled(false);
                    }
                }
            }
        });

        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton is only usable after the dialog is shown, which is why the OK handler
                // is attached here.
                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<SenaCameraSetting> settings = data.getSettings();
                        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                        if (imageViewEnable.isSelected() == false) { // disable 일 경우 그냥 나간다
                            setting.intCurrentValue = 0; // 그리고 0을 저장해 준다.
                            alert.dismiss();

                        } else { // 그게 아닌 경우
                            // In wheel mode there is nothing to validate, because the changing
                            // listener has already written intCurrentValue.
                            if (wheelView.getVisibility() == View.VISIBLE) {
                                alert.dismiss();
                            // wheel 선택되어있을 때는 wheel을 움직일 때마다 intValue값을 바꾸고 있음

                            } else {
                                String text = editText.getText().toString().trim();
                                String error = setting.isValidFromStringDialog(MainActivity.this, text);

                                // A non-empty error keeps the dialog open, selects the text for
                                // retyping and shows the error as the message.
                                if (error != null && error.length() >= 1) {
                                    editText.setSelection(0, editText.getText().toString().length());
                                    alert.setMessage(error);

                                } else {
                                    alert.dismiss();
                                }
                            }
                        }
                    }
                });
            }
        });

        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                // Writes only while enabled, so the collapsed single-item wheel never stores a
                // value. The text field is kept in step so switching modes shows the same value.
                if (imageViewEnable.isSelected()) {
                    setting.intCurrentValue = setting.getIntValueFromNumericWheelAdapterIndex(newValue);
                    editText.setText(setting.getStringFromIntValue(MainActivity.this, 0x01));
                }
            }
        });

        // Only regularExpressionType 0x00 filters typing live. Other types rely on
        // isValidFromStringDialog when OK is pressed.
        if (setting.regularExpression != null && setting.regularExpression.length() > 0 && setting.regularExpressionType == 0x00) {
            editText.addTextChangedListener(new TextWatcher() {
                private SenaCameraSetting item = (SenaCameraSetting) data.getSettings().get(data.settingIndexSelected);
                // The pattern is compiled once from the setting selected when the dialog opened.
                private Pattern pattern = Pattern.compile(item.regularExpression);
                private String text = "";
                private int cursorIndex = 0;

                private boolean isValid(CharSequence dest) {
                    Matcher m = pattern.matcher(dest);
                    return m.matches();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (isValid(s)) {
                        this.text = s.toString();
                        this.cursorIndex = start;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rolls back to the last matching text with the cursor at the edit position.
                    // The setText call re-enters this watcher, but the restored text matches, so
                    // it does not recurse further.
                    if (isValid(s) == false) {
                        editText.setText(this.text);
                        editText.setSelection(this.cursorIndex);
                    }
                }
            });
        }

        // Toggles between wheel entry and text entry without changing the stored value. The
        // message shows the input hint only in text mode.
        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                if (wheelView.getVisibility() == View.VISIBLE) {
                    alert.setMessage(setting.regularExpressionMessage);

                    wheelView.setVisibility(View.INVISIBLE);
                    wheelView.setEnabled(false);

                    editText.setVisibility(View.VISIBLE);
                    editText.setEnabled(true);

                    String value = setting.getStringFromIntValue(MainActivity.this, 0x01);

                    // When disabled, the text field shows the empty string and stays read-only.
                    if (imageViewEnable.isSelected()) {
                        if (value != null) {
                            editText.setText(value);
                            editText.setSelection(0, editText.getText().toString().length());
                        }
                        editText.requestFocus();
                        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    } else {
                        editText.setText(getResources().getString(R.string.empty));
                        editText.setEnabled(false);
                    }

                } else {
                    alert.setMessage("");

                    // Rebuilds the wheel for the current enable state, because the range may have
                    // been collapsed or restored while in text mode.
                    if (imageViewEnable.isSelected()) {
                        wheelView.setEnabled(true);

                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = setting.valueMin;
                        numericWheelAdapter.maxValue = setting.valueMax;
                        numericWheelAdapter.stepValue = setting.valueStep;

                        int wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
                        wheelIndex = (wheelIndex <= -1 || wheelIndex >= wheelView.getViewAdapter().getItemsCount()) ? 0 : wheelIndex;
                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(wheelIndex);
                        wheelView.invalidateWheel(true);

                    } else {
                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = 0;
                        numericWheelAdapter.maxValue = 0;
                        numericWheelAdapter.stepValue = 1;

                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(0);
                        wheelView.invalidateWheel(true);
                        wheelView.setEnabled(false);
                    }

                    wheelView.setVisibility(View.VISIBLE);
                    editText.setEnabled(false);
                    editText.setVisibility(View.INVISIBLE);
                }
            }
        });

        alert.show();
    }

    /**
     * Edits the selected setting as free text, with optional live regex filtering and validation
     * when OK is pressed.
     */
    public void openStringValueDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.iteration > -1) {
            builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
        } else {
            builder.setTitle(setting.name.trim());
        }

        builder.setCancelable(false);
        builder.setMessage(setting.regularExpressionMessage == null ? "" : setting.regularExpressionMessage);

        final EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setInputType(setting.getInputType());

        // For value type 0x02, the first reference value's string is used as the hint.
        if (setting.getValueType() == 0x02 && setting.referenceValues.size() > 0 && setting.referenceValues.get(0).stringValue != null) {
            editText.setHint(setting.referenceValues.get(0).stringValue);
        }

        if (setting.regularExpression != null && setting.regularExpression.length() > 0 && setting.regularExpressionType == 0x00) {
            editText.addTextChangedListener(new TextWatcher() {
                private SenaCameraSetting item = (SenaCameraSetting) data.getSettings().get(data.settingIndexSelected);
                private Pattern pattern = Pattern.compile(item.regularExpression);
                private String text = "";
                private int cursorIndex = 0;

                private boolean isValid(CharSequence dest) {
                    Matcher m = pattern.matcher(dest);
                    return m.matches();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (isValid(s)) {
                        text = s.toString();
                        cursorIndex = start;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isValid(s) == false) {
                        editText.setText(text);
                        editText.setSelection(cursorIndex);
                    }
                }
            });
        }

        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setView(editText);

        String value = null;
        // Value type 0x01 prefills from the int value. Other types prefill only from a non-empty
        // stringCurrentValue.
        if (setting.getValueType() == 0x01) {
            value = setting.getStringFromIntValue(this, 0x01);

        } else if (setting.stringCurrentValue != null && setting.stringCurrentValue.length() >= 1) {
            value = setting.stringCurrentValue;
        }

        if (value != null) {
            editText.setText(value);
            editText.setSelection(0, editText.getText().toString().length());
        }

        editText.requestFocus();
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The null listener is replaced in onShow so that a validation error keeps the dialog
        // open.
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
        final AlertDialog alert = builder.create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String text = editText.getText().toString().trim();
                        ArrayList<SenaCameraSetting> settings = data.getSettings();
                        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                        String error = setting.isValidFromStringDialog(MainActivity.this, text);

                        if (error != null && error.length() >= 1) {
                            editText.setSelection(0, editText.getText().toString().length());
                            alert.setMessage(error);

                        } else {
                            // Settings with id 1 or 2 also refresh FragmentWifiSettings after a
                            // valid entry.
                            if (setting.id == 1 || setting.id == 2) {
                                FragmentWifiSettings.newInstance().updateFragment();
                            }
                            alert.dismiss();
                        }
                    }
                });
            }
        });

        // Set before show so the keyboard opens together with the dialog.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    /**
     * Shows the selected setting's description. Types 0x01 and 0x02 never append the iteration
     * number to the title.
     */
    public void openInfoDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.type == 0x01) {
            builder.setTitle(setting.name.trim());
            builder.setMessage(setting.description);

        } else if (setting.type == 0x02) {
            builder.setTitle(setting.name.trim());
            builder.setMessage(setting.description);

        } else {
            if (setting.iteration > -1) {
                builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
            } else {
                builder.setTitle(setting.name.trim());
            }

            builder.setMessage(setting.description);
        }

        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the given message titled like the selected setting. Types 0x01 and 0x02 never append
     * the iteration number.
     */
    public void openMessageDialog(String message) {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.type == 0x01) {
            builder.setTitle(setting.name.trim());
        } else if (setting.type == 0x02) {
            builder.setTitle(setting.name.trim());
        } else {
            if (setting.iteration > -1) {
                builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
            } else {
                builder.setTitle(setting.name.trim());
            }
        }

        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The progress bar is shown first. It is hidden here only when camera type 1 rejects the mode.
     * For other types it stays shown after this returns.
     */
    public void setVideoMode(int mode, String modeStr) {
        showProgressBar(2, MainActivity.this.getResources().getString(R.string.progress_bar_description_writing_data));
        if (data.getCameraType() == 0) {
            AsyncTaskRequest asyncTaskReq = new AsyncTaskRequest();
            asyncTaskReq.setType(108);
            asyncTaskReq.intArg1 = mode;
            asyncTaskReq.strArg1 = modeStr;
            asyncTaskReq.execute();

        } else if (data.getCameraType() == 1) {
            boolean isAllow1920 = false;
            // The Ambarella setting is matched by the index of the setting with ID 4, and the mode
            // must be a valid option index for it.
            int i = data.getSettingIndexWithID(4);
            for (int n = 0; n < ambarellaCameraSettings.size(); n++) {
                SenaAmbarellaCameraSetting setting = ambarellaCameraSettings.get(n);
                if (setting.getSettingIndex() == i) {
                    if ((mode > -1 && mode < setting.getOptions().size())) {
                        isAllow1920 = true;
                        // The flag is set before ambaStopVF is called.
                        ambarellaStopResetVF = 1;
                        ambaStopVF();
                        break;
                    }
                }
            }
            if (!isAllow1920)
                hideProgressBar();
        }
    }

    public void openIntValueDialog() {
        navigationDrawerFragment.selectItem(9);
    }

    /**
     * Edits the selected setting live with a wheel. OK keeps whatever the wheel last wrote, and
     * Cancel restores the original values.
     */
    public void openIntValueWithWheelPickerDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.iteration > -1) {
            builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
        } else {
            builder.setTitle(setting.name.trim());
        }
        builder.setCancelable(false);

        // An empty handler still dismisses the dialog. The values were already written by the
        // changing listener.
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }

        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);
                // restore the original values on cancel
                setting.intCurrentValue = setting.intOrigValue;
                setting.stringCurrentValue = setting.stringOrigValue;
                dialog.cancel();
            }

        });

        WheelView wheelPicker = new WheelView(this);
        wheelPicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wheelPicker.setVisibleItems(5);

        int wheelIndex;
        // With reference values present, the wheel shows their names and the index maps straight
        // into referenceValues. Otherwise a plain numeric range is used.
        if(setting.referenceValues.size()>0){
            int size = setting.referenceValues.size();
            String[] strArr = new String[size];
            for(int i=0; i<size; i++){
                strArr[i] = setting.referenceValues.get(i).name;
            }
            wheelIndex = setting.getReferenceValueIndexWithIntValue(true);

            wheelPicker.setViewAdapter(new ArrayWheelAdapter<String>(this, strArr));
            wheelIndex = (wheelIndex <= -1 || wheelIndex >= setting.referenceValues.size()) ? 0 : wheelIndex;
        }
        else {
            NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, setting.valueMin, setting.valueMax, setting.valueStep);
            wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
            wheelPicker.setViewAdapter(numericWheelAdapter);
            wheelIndex = (wheelIndex <= -1 || wheelIndex >= wheelPicker.getViewAdapter().getItemsCount()) ? 0 : wheelIndex;
        }

        wheelPicker.setCyclic(wheelPicker.getViewAdapter().getItemsCount() > 50 ? true : false);
        wheelPicker.setCurrentItem(wheelIndex);

         wheelPicker.addChangingListener(new OnWheelChangedListener() {
             @Override
             public void onChanged(WheelView wheel, int oldValue, int newValue) {
                 ArrayList<SenaCameraSetting> settings = data.getSettings();
                 SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                 // Must match the adapter chosen when the dialog opened. newValue is the index
                 // into referenceValues in that case. stringCurrentValue always mirrors
                 // intCurrentValue as decimal text.
                 if(setting.referenceValues.size()>0){
                     setting.intCurrentValue = setting.referenceValues.get(newValue).intValue;
                     setting.stringCurrentValue = setting.referenceValues.get(newValue).intValue + "";
                 }
                 else{
                     setting.intCurrentValue = setting.getIntValueFromNumericWheelAdapterIndex(newValue);
                     setting.stringCurrentValue = setting.intCurrentValue + "";
                 }
             }
         });
        builder.setView(wheelPicker);
        builder.create().show();
    }
}
