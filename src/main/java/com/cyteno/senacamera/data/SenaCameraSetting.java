/*
 * Holds one camera setting: its identity, how it is shown and edited, its int or string values
 * (default, original, current), its allowed range and step, and a list of reference values that
 * map stored values to display names. Lookup methods turn the current value into a reference
 * index, a wheel index or display text. The validation methods check user input against a regular
 * expression, range, step or length, and isValidFromStringDialog writes the input into the current
 * value only when every check passes. checkEnabled reads recording and SD card state from
 * MainActivity, and getFMRadioPresetValueForEmpty scans neighbouring settings in SenaCameraData's
 * list.
 */
package com.cyteno.senacamera.data;

import android.text.InputType;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SenaCameraSetting {
    //region Variables
    public int id;
    public int type;

    public String name;
    public String description;

    public int iteration;
    public String unit;

    public int valueType;
    public int viewType;
    public int viewAlignment;
    public int viewWidthMain;
    public int viewWidthUnit;

    public String viewBackground;
    public int keyboardType;

    public int intDefaultValue;
    public String stringDefaultValue;

    public int intOrigValue;
    public String stringOrigValue;

    public int intCurrentValue;
    public String stringCurrentValue;

    /**
     * For int settings these bound the value itself, while isStringValueValid uses them as bounds
     * on string length; the defaults Integer.MIN_VALUE and Integer.MAX_VALUE mean no bound and are
     * left out of error messages.
     */
    public int valueMin;
    public int valueMax;
    /**
     * Offset between allowed values counted from valueMin; the wheel index methods divide by it,
     * so it must not be zero.
     */
    public int valueStep;

    /**
     * Checked only when regularExpressionType is REGULAR_EXPRESSION_TYPE_AFTER_CHANGE, as a
     * full-string match inside isValidFromStringDialog; regularExpressionMessage replaces the
     * generic wrong-format text when it is non-empty.
     */
    public String regularExpression;
    public int regularExpressionType;
    public String regularExpressionMessage;

    /**
     * For multi-select list and check box views, each entry's intValue is treated as a bit flag
     * within intCurrentValue; for other views, it is compared for equality.
     */
    public ArrayList<SenaCameraSettingReferenceValue> referenceValues;
    //endregion

    //region Constants
    public static final int ID_NONE = -1;

    public static final int ID_WIFI_SSID = 1;
    public static final int ID_WIFI_ENCRYPTION_KEY = 2;
    public static final int ID_WIFI_REACTIVATE = 3;

    public static final int ID_VIDEO_MODE = 4;
    public static final int ID_VIDEO_RESOLUTION = 5;
    public static final int ID_DATE_CAPTION = 6;
    public static final int ID_SPEAKER_SOUND_RECODRDING = 7;
    public static final int ID_AUTO_CAM_SLEEP = 8;

    public static final int ID_WIFI_SETTINGS = 9;
    public static final int ID_FORMAT_SD_CARD = 10;
    public static final int ID_CAMERA_FIRMWARE_VERSION = 11;

    public static final int ID_TIMELAPSE_INTERVAL = 12;
    public static final int ID_VIDEO_MICROPHONE_GAIN = 13;

    public static final int ID_PHOTO_MODE = 14;

    public static final int ID_LOOP_RECORDING_INTERVAL = 15;
    public static final int ID_VIDEO_QUALITY = 16;
    public static final int ID_DATE_FORMAT = 17;
    public static final int ID_WHITE_BALANCE = 18;
    public static final int ID_CONTRAST_LEVEL = 19;
    public static final int ID_SATURATION_LEVEL = 20;
    public static final int ID_SHARPNESS_LEVEL = 21;
    public static final int ID_EXPOSURE = 22;
    public static final int ID_DIGITAL_EFFECT = 23;
    public static final int ID_CAPTURE_SIZE = 24;
    public static final int ID_VIDEO_HDR = 25;
    public static final int ID_PHOTO_DATE_CAPTION = 26;
    public static final int ID_FACTORY_RESET = 27;
    public static final int ID_VIGNETTE_CORRECT = 28;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_STATE = 1;
    public static final int TYPE_OPERATION = 2;

    public static final int VALUE_TYPE_INT = 1;
    public static final int VALUE_TYPE_STRING = 2;

    public static final int VIEW_ALIGNMENT_RIGHT = 0;
    public static final int VIEW_ALIGNMENT_CENTER = 1;
    public static final int VIEW_ALIGNMENT_LEFT = 2;

    public static final int VIEW_TYPE_TEXT_VIEW = 0;
    public static final int VIEW_TYPE_ON_OFF_SWITCH = 1;
    public static final int VIEW_TYPE_CHECK_BOX = 2;
    public static final int VIEW_TYPE_RADIO_BUTTON = 3;
    public static final int VIEW_TYPE_LIST_VIEW = 4;
    public static final int VIEW_TYPE_LIST_VIEW_MULTI = 5;
    public static final int VIEW_TYPE_EDIT_TEXT = 6;
    public static final int VIEW_TYPE_EDIT_TEXT_WITH_UNIT = 7;
    public static final int VIEW_TYPE_FMRADIO_REGION = 8;
    public static final int VIEW_TYPE_FMRADIO_PRESET = 9;
    public static final int VIEW_TYPE_WHEEL_PICKER = 10;

    public static final int VIEW_TYPE_SEEK_BAR = 11;

    public static final int VIEW_TYPE_OPERATION_GENERAL = 151;
    public static final int VIEW_TYPE_OPERATION_TEXT_VIEW = 150;
    public static final int VIEW_TYPE_STATE_GENERAL = 100;

    public static final float VIEW_WIDTH_INFO_MARGIN = 1.0f;
    public static final float VIEW_WIDTH_INFO = 7;
    public static final float VIEW_WIDTH_TOTAL_GENERAL = 90;
    public static final float VIEW_WIDTH_TOTAL_GENERAL_WITH_UNIT = 90;
    public static final float VIEW_WIDTH_TOTAL_ITERATION_WITH_UNIT = 76;

    public final static int KEYBOARD_TYPE_TEXT = 0;
    public final static int KEYBOARD_TYPE_NUMBER = 1;
    public final static int KEYBOARD_TYPE_PHONE = 2;
    public final static int KEYBOARD_TYPE_TEXT_EMAIL = 3;
    public final static int KEYBOARD_TYPE_TEXT_WEB = 4;
    public final static int KEYBOARD_TYPE_TEXT_URI = 5;

    public static final int FMRADIO_REGION_COUNT = 6;
    public static final int FMRADIO_SETTING_MAGIC_CODE = 0x66E9;

    /**
     * Parallel arrays with one entry per region, six each to match FMRADIO_REGION_COUNT, so the
     * same index gives a region's min, max and step.
     */
    static public final int[] FMRADIO_REGION_MIN = {7600, 8750, 8750, 8750, 8750, 7600};
    static public final int[] FMRADIO_REGION_MAX = {10800, 10790, 10800, 10790, 10800, 9500};
    static public final int[] FMRADIO_REGION_STEP = {10, 20, 10, 20, 10, 10};

    public static final int REGULAR_EXPRESSION_TYPE_ON_CHANGE = 0;
    public static final int REGULAR_EXPRESSION_TYPE_AFTER_CHANGE = 1;
    //endregion

    //region Defines
    public SenaCameraSetting() {
        initialize();
    }
    //endregion

    //region Initializes
    public void initialize()
    {
        // Resets every field to its default, so an instance can be reused; the constructor calls
        // this so that no field starts out unset.
        id = ID_NONE;
        type = TYPE_NORMAL;

        name = null;
        description = null;

        iteration = -1;
        unit = null;

        // Settings are string-valued unless a loader changes this, so the int lookups return -1 or
        // empty text by default.
        valueType = VALUE_TYPE_STRING;
        viewType = VIEW_TYPE_TEXT_VIEW;
        viewAlignment = VIEW_ALIGNMENT_RIGHT;
        viewWidthMain = 0;
        viewWidthUnit = 0;

        viewBackground = "#00000000";
        keyboardType = KEYBOARD_TYPE_TEXT;

        intDefaultValue = 0;
        stringDefaultValue = null;

        intOrigValue = 0;
        stringOrigValue = null;

        intCurrentValue = 0;
        stringCurrentValue = null;

        // Sentinel bounds meaning unrestricted; both validators test against these exact values
        // before putting a bound into a message.
        valueMin = Integer.MIN_VALUE;
        valueMax = Integer.MAX_VALUE;
        valueStep = 1;

        regularExpression = null;
        regularExpressionType = REGULAR_EXPRESSION_TYPE_ON_CHANGE;
        regularExpressionMessage = null;

        // A fresh empty list, so lookups loop zero times instead of failing on null.
        referenceValues = new ArrayList<>();
    }
    //endregion

    //region Getters / Setters
    public boolean checkEnabled(MainActivity mainActivity) {
        // Any id not listed below is always enabled.
        boolean ret = true;

        switch(id) {
            case ID_VIDEO_MODE:
            case ID_VIDEO_RESOLUTION:
            case ID_WHITE_BALANCE :
            case ID_CONTRAST_LEVEL :
            case ID_SATURATION_LEVEL:
            case ID_SHARPNESS_LEVEL :
            case ID_TIMELAPSE_INTERVAL :
            case ID_VIDEO_MICROPHONE_GAIN:
            case ID_DATE_CAPTION:
            case ID_SPEAKER_SOUND_RECODRDING:
            case ID_AUTO_CAM_SLEEP:
            case ID_VIDEO_QUALITY:
            case ID_DATE_FORMAT:
            case ID_VIDEO_HDR:
                // These settings are locked while the camera is recording
                if ( mainActivity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING ) {
                    ret = false;
                }
                break;

            case ID_FORMAT_SD_CARD:
                // Formatting is only allowed for the SD card states ready, file system mismatch and full
                if (mainActivity.data.camera.sd0Status == SenaCameraCamera.SD0_READY ||
                        mainActivity.data.camera.sd0Status == SenaCameraCamera.SD0_FSNOTMATCH ||
                        mainActivity.data.camera.sd0Status == SenaCameraCamera.SD0_CARD_FULL) {
                } else {
                    ret = false;
                }
                break;
        }

        return ret;
    }

    public int getViewType(SenaCameraData data)
    {
        return viewType;
    }

    public int getViewAlignment(SenaCameraData data)
    {
        return viewAlignment;
    }

    public int getValueType()
    {
        return valueType;
    }

    /**
     * Builds display text for int settings only; string settings and values with no match give an
     * empty string.
     */
    public String getReferenceValueStringWithIntValue() {
        String ret = "";

        if (getValueType() == SenaCameraSetting.VALUE_TYPE_INT) {
            if (viewType == SenaCameraSetting.VIEW_TYPE_LIST_VIEW_MULTI || viewType == SenaCameraSetting.VIEW_TYPE_CHECK_BOX) {
                // Joins the name of every entry whose flag bits overlap the current value, e.g.
                // current 5 with entries 1 "A", 2 "B", 4 "C" gives "A | C".
                for (int i = 0; i < referenceValues.size(); i++) {
                    if ((intCurrentValue & referenceValues.get(i).intValue) > 0) {
                        if (ret.length() > 0) ret += " | ";
                        ret += referenceValues.get(i).name;
                    }
                }
            } else {
                // Single-value views use an exact match without a default fallback, so an unknown
                // value shows as empty.
                int index = getReferenceValueIndexWithIntValue(false);
                if (index > -1 && index < referenceValues.size()) ret = referenceValues.get(index).name;
            }
        }

        return ret;
    }

    /**
     * Exact, case-sensitive match against the given string; every entry's stringValue must be
     * non-null, and the result is -1 when nothing matches.
     */
    public int getReferenceValueIndexWithStringValue(String value) {
        for (int i = 0; i < referenceValues.size(); i++) {
            if (referenceValues.get(i).stringValue.equals(value))  return i;
        }
        return -1;
    }

    /**
     * Matches stringCurrentValue, which must be non-null, ignoring case; with forDialog set and no
     * match, it falls back to the entry equal to stringDefaultValue so a picker can still
     * preselect a row, or -1 if that fails too.
     */
    public int getReferenceValueIndexWithStringValue(boolean forDialog) {
        int ret = -1;
        for (int i = 0; i < referenceValues.size(); i++) {
            if (stringCurrentValue.equalsIgnoreCase(referenceValues.get(i).stringValue)) {
                ret = i;
                break;
            }
        }

        if (ret == -1 && forDialog) {
            for (int i = 0; i < referenceValues.size(); i++) {
                if (stringDefaultValue.equals(referenceValues.get(i).stringValue)) {
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Maps a string to its entry's intValue, giving intDefaultValue when no entry matches.
     */
    public int getReferenceValueIntWithStringValue(String stringValue) {

        int ret = intDefaultValue;
        for (int i = 0; i < referenceValues.size(); i++) {
            if (referenceValues.get(i).stringValue.equals(stringValue)) {
                ret = referenceValues.get(i).intValue;
                break;
            }
        }

        return ret;
    }

    /**
     * Always -1 for string-typed settings; for int settings, it finds the entry equal to
     * intCurrentValue, then optionally the one equal to intDefaultValue.
     */
    public int getReferenceValueIndexWithIntValue(boolean forDialog) {
        int ret = -1;

        if ( getValueType() == VALUE_TYPE_INT ) {
            for (int i = 0; i < referenceValues.size(); i++) {
                if (intCurrentValue == referenceValues.get(i).intValue) {
                    ret = i;
                    break;
                }
            }
        }

        if ( ret == -1 && forDialog && getValueType() == VALUE_TYPE_INT ) {
            for (int i = 0; i < referenceValues.size(); i++) {
                if (intDefaultValue == referenceValues.get(i).intValue) {
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Converts the current value to a zero-based wheel position, e.g. min 10, step 5, max 30: 20
     * gives 2, 22 gives -1 as unaligned, and 35 gives 5, which is beyond (30-10)/5 = 4 and so -1.
     */
    public int getNumericWheelAdapterIndexWithIntValue() {
        int ret = -1;

        if ( (intCurrentValue-valueMin) % valueStep == 0 ) {
            ret = (intCurrentValue-valueMin)/valueStep;

            if ( ret > -1 && ret <= (valueMax-valueMin)/valueStep ) {
            } else {
                ret = -1;
            }
        }

        return ret;
    }

    public int getIntValueFromNumericWheelAdapterIndex(int index) {
        // Inverse of the index lookup with no range check; index 2 with min 10 and step 5 gives
        // 20.
        return valueMin+valueStep*index;
    }

    public String getStringFromIntValue(MainActivity mainActivity, int nullValue) {
        String ret = "";

        try {
            // FM presets store hundredths and show one decimal in the device locale, so 8750
            // becomes "87.5", while a zero preset stays empty to mean unset.
            if ( viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET ) {
                if ( intCurrentValue != 0 ) ret = String.format(mainActivity.getResources().getConfiguration().locale, "%4.1f", intCurrentValue * 0.01f);
            } else {
                ret = String.format("%d", intCurrentValue);
            }
        } catch (Exception e) {
        }

        // An empty result, from a zero FM preset or a formatting failure, is replaced by the first
        // reference's string when nullValue is 0, otherwise by the default value formatted the
        // same way.
        if ( ret == null || ret.length() < 1 ) {
            if ( nullValue == 0 ) {
                if ( referenceValues.size() > 0 && referenceValues.get(0).stringValue != null ) ret = referenceValues.get(0).stringValue;
            } else {
                try {
                    if ( viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET ) {
                        ret = String.format(mainActivity.getResources().getConfiguration().locale, "%4.1f",intDefaultValue * 0.01f);
                    } else {
                        ret = String.format("%d", intDefaultValue);
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    public String getOperationName(MainActivity mainActivity) {
        String ret = name;
        // The firmware version entry shows its stringDefaultValue instead of the setting name.
        if ( id == ID_CAMERA_FIRMWARE_VERSION ) {
            ret = stringDefaultValue;
        }
        return ret;
    }

    /**
     * Unknown keyboard types fall back to plain text, the same as KEYBOARD_TYPE_TEXT.
     */
    public int getInputType() {
        int ret = InputType.TYPE_CLASS_TEXT;

        switch ( keyboardType ) {
            case KEYBOARD_TYPE_TEXT :
                ret = InputType.TYPE_CLASS_TEXT;
                break;
            case KEYBOARD_TYPE_NUMBER:
                // The number keyboard also allows a minus sign and a decimal point.
                ret = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case KEYBOARD_TYPE_PHONE:
                ret = InputType.TYPE_CLASS_PHONE;
                break;
            case KEYBOARD_TYPE_TEXT_EMAIL:
                ret = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case KEYBOARD_TYPE_TEXT_WEB:
                ret = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
                break;
            case KEYBOARD_TYPE_TEXT_URI:
                ret = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
        }

        return ret;
    }

    /**
     * Returns null when the value is acceptable, otherwise a localized message; the value is only
     * checked, not stored.
     */
    public String isIntValueValid(MainActivity mainActivity, int checkIntValue) {
        String ret = null;

        boolean isOutOfRange = false;
        boolean isNotAligned = false;
        // Zero is always accepted for an FM preset because it means an empty slot.
        if ( viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET && checkIntValue == 0 ) {

        } else {
            if ( checkIntValue < valueMin || checkIntValue > valueMax ) {
                isOutOfRange = true;
            } else {
                // Step alignment is checked only when the step exceeds 1 and a real minimum is
                // set, counting from valueMin; e.g. min 8750, step 10: 8755 fails and 8760 passes.
                if ( valueStep > 1 ) {
                    if ( valueMin > Integer.MIN_VALUE ) {
                        if ( (checkIntValue - valueMin) % valueStep != 0 ) {
                            isNotAligned = true;
                        }
                    }
                }
            }

            if ( isOutOfRange ) {
                // These local strings shadow the fields of the same names, which are read through
                // this.
                String valueMin = "";
                String valueMax = "";

                if (this.valueMin > Integer.MIN_VALUE) {
                    try {
                        if ( viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET ) {
                            valueMin = String.format( mainActivity.getResources().getConfiguration().locale, "%4.1f", this.valueMin * 0.01f);
                        } else {
                            valueMin = String.format("%d", this.valueMin);
                        }
                    } catch ( Exception e ) {
                    }
                }

                if (this.valueMax < Integer.MAX_VALUE) {
                    try {
                        if ( viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET ) {
                            valueMax = String.format( mainActivity.getResources().getConfiguration().locale, "%4.1f", this.valueMax * 0.01f);
                        } else {
                            valueMax = String.format("%d", this.valueMax);
                        }
                    } catch ( Exception e ) {
                    }
                }

                String separator = "";
                // The colon appears only when both bounds are known, e.g. FM min 7600 and max
                // 10800 give "76.0", ":", "108.0" in the out-of-range message.
                if ( valueMin.length() > 0 && valueMax.length() > 0 ) separator = ":";
                ret = String.format(mainActivity.getResources().getString(R.string.out_of_value_range), valueMin, separator, valueMax);
            } else if ( isNotAligned ) {
                String valueMin = "";
                String valueMax = "";

                if (this.valueMin > Integer.MIN_VALUE) {
                    try {
                        if ( viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET ) {
                            valueMin = String.format( mainActivity.getResources().getConfiguration().locale,"%4.1f", this.valueMin * 0.01f);
                        } else {
                            valueMin = String.format("%d", this.valueMin);
                        }
                    } catch ( Exception e ) {
                    }
                }

                // The local named valueMax holds the formatted step here, so the wrong-step
                // message receives the minimum and the step.
                if (this.valueStep > Integer.MIN_VALUE) {
                    try {
                        if ( viewType == SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET ) {
                            valueMax = String.format(mainActivity.getResources().getConfiguration().locale,"%4.1f", this.valueStep * 0.01f);
                        } else {
                            valueMax = String.format("%d", this.valueStep);
                        }
                    } catch (Exception e) {
                    }
                }

                ret = String.format(mainActivity.getResources().getString(R.string.wrong_step), valueMin, valueMax);
            }
        }

        return ret;
    }

    /**
     * Validates length rather than content, and null counts as out of range; like the int check,
     * it returns null for valid input and a localized message otherwise.
     */
    public String isStringValueValid(MainActivity mainActivity, String checkStringValue) {
        String ret = null;

        boolean isOutOfRange = false;
        if (checkStringValue == null || checkStringValue.length() < valueMin || checkStringValue.length() > valueMax) isOutOfRange = true;

        if ( isOutOfRange ) {
            String valueMin = "";
            String valueMax = "";

            if ( this.valueMin > Integer.MIN_VALUE ) {
                try {
                    valueMin = Integer.toString(this.valueMin);
                } catch ( Exception e ) {
                }
            }

            if ( this.valueMax < Integer.MAX_VALUE ) {
                try {
                    valueMax = Integer.toString(this.valueMax);
                } catch ( Exception e ) {
                }
            }

            String separator = "";
            // Unlike the int check, one known bound is enough for the colon, e.g. only min 1 set
            // gives "1", ":", "".
            if ( valueMin.length() > 0 || valueMax.length() > 0 ) separator = ":";
            ret = String.format(mainActivity.getResources().getString(R.string.out_of_length_range), valueMin, separator, valueMax);
        }

        return ret;
    }

    /**
     * For an empty FM preset, borrows the frequency of the nearest non-empty preset around
     * data.settingIndexSelected, which is taken to be this setting's position; otherwise it
     * returns intCurrentValue unchanged.
     */
    public int getFMRadioPresetValueForEmpty(SenaCameraData data) {
        int ret = intCurrentValue;
        if ( viewType == VIEW_TYPE_FMRADIO_PRESET ) {
            if ( intCurrentValue == 0 ) {
                int index = data.settingIndexSelected;

                int indexForFrequency = -1;
                SenaCameraSetting setting;
                // Scans backward first, staying within the run of adjacent FM preset settings;
                // e.g. presets 8750, 0, 9100 with the middle one selected give 8750.
                --index;
                if ( index > -1 ) {
                    setting = data.settings.get(index);
                    while ( setting.viewType == VIEW_TYPE_FMRADIO_PRESET ) {
                        if ( setting.intCurrentValue != 0 ) {
                            indexForFrequency = index;
                            ret = setting.intCurrentValue;
                            break;
                        } else {
                            --index;
                            if ( index == -1 ) break;
                            setting = data.settings.get(index);
                        }
                    }
                }

                // The forward scan runs only when no earlier preset had a value; if neither
                // direction finds one, the result stays 0.
                if ( indexForFrequency == -1 ) {
                    index = data.settingIndexSelected;
                    ++index;
                    if ( index < data.settings.size() ) {
                        setting = data.settings.get(index);
                        while ( setting.viewType == VIEW_TYPE_FMRADIO_PRESET ) {
                            if ( setting.intCurrentValue != 0 ) {
                                ret = setting.intCurrentValue;
                                break;
                            } else {
                                ++index;
                                if ( index >= data.settings.size() ) break;
                                setting = data.settings.get(index);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    public String isValidFromStringDialog(MainActivity mainActivity, String newStringValue) {
        String ret = null;

        // The regular expression must match the whole input before any range checks run; its
        // failure message is returned at once.
        if ( regularExpressionType == REGULAR_EXPRESSION_TYPE_AFTER_CHANGE && regularExpression != null && regularExpression.length() > 0 ) {
            Pattern pattern = Pattern.compile(regularExpression);
            if ( pattern.matcher(newStringValue).matches() == false ) {
                if ( regularExpressionMessage == null || regularExpressionMessage.length() < 1 ) {
                    ret = mainActivity.getResources().getString(R.string.wrong_format);
                } else {
                    ret = regularExpressionMessage;
                }
            }
        }

        if ( ret == null ) {
            if ( viewType == VIEW_TYPE_FMRADIO_PRESET ) {
                int newIntValue = intDefaultValue;
                try {
                    // Accepts a comma or a dot as the decimal mark, then truncates to a tenth and
                    // stores hundredths, e.g. "87.56" gives 875.6, then 875, then 8750.
                    newIntValue = (int)(Double.parseDouble(newStringValue.replaceAll(",", "."))*10)*10;
                } catch ( Exception e ) {
                }
                ret = isIntValueValid(mainActivity, newIntValue);
                if ( ret == null ) {
                    // The current value changes only after validation succeeds, so a rejected
                    // entry leaves the setting untouched.
                    intCurrentValue = newIntValue;
                }
            } else if ( getValueType() == SenaCameraSetting.VALUE_TYPE_INT ) {
                int newIntValue = intDefaultValue;
                try {
                    newIntValue = Integer.parseInt(newStringValue);
                } catch ( Exception e ) {
                }
                ret = isIntValueValid(mainActivity, newIntValue);
                if ( ret == null ) {
                    intCurrentValue = newIntValue;
                }
            } else {
                ret = isStringValueValid(mainActivity, newStringValue);
                if ( ret == null ) {
                    stringCurrentValue = newStringValue;
                }
            }
        }
        return ret;
    }

    public String getConstraintMessage(MainActivity mainActivity)
    {
        return null;
    }
    //endregion
}
