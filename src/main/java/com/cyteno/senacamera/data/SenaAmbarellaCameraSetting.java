/*
 * Holds one camera setting reported under a text key: its current value, an optional display name,
 * an index, and two parallel lists of option values and option display names. The on and off
 * option texts and the known keys come from the app's string resources. That is why the on/off
 * test, the on/off reordering and the key-to-id mapping each take a MainActivity, used to read
 * those resources.
 */
package com.cyteno.senacamera.data;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;

import java.util.ArrayList;

public class SenaAmbarellaCameraSetting {
    String key;
    String name;
    String value;
    /**
     * Stays -1 until setSettingIndex is called.
     */
    int settingIndex;
    /**
     * options and optionsName are kept index for index: entry i of optionsName labels entry i of
     * options, so any addition or removal must touch both lists.
     */
    ArrayList<String> options;
    ArrayList<String> optionsName;

    public SenaAmbarellaCameraSetting(String k, String v) {
        key = k;
        name = null;
        value = v;
        settingIndex = -1;
        options = new ArrayList<String>();
        optionsName = new ArrayList<String>();
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        value = v;
    }

    public int getSettingIndex() {
        return settingIndex;
    }

    public void setSettingIndex(int i) {
        settingIndex = i;
    }

    /**
     * Returns the list itself, so callers fill or change the options through it.
     */
    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<String> getOptionsName() {
        return optionsName;
    }

    /**
     * True only when there are exactly two options, one equal to the on text and one equal to the
     * off text. For example, ["on","on"] gives false because no entry equals the off text, and any
     * third option also gives false.
     */
    public boolean isOnOffSwitch(MainActivity activity) {
        if (options.size() != 2) return false;
        boolean b_has_on = false;
        boolean b_has_off = false;
        for (int i=0; i < options.size(); i++) {
            String o = options.get(i);
            if (o.equals(activity.getResources().getString(R.string.ambarella_setting_option_on))) {
                b_has_on = true;
            } else
            if (o.equals(activity.getResources().getString(R.string.ambarella_setting_option_off))) {
                b_has_off = true;
            }
        }
        return b_has_off && b_has_on;
    }

    /**
     * Rewrites an on/off setting to the fixed order off, then on, with each display name equal to
     * its option text, so earlier labels and order are replaced. Any other setting is left as it
     * is.
     */
    public void resetOnOffSwitch(MainActivity activity) {
        if (isOnOffSwitch(activity)) {
            options.clear();
            optionsName.clear();
            options.add(activity.getResources().getString(R.string.ambarella_setting_option_off));
            optionsName.add(activity.getResources().getString(R.string.ambarella_setting_option_off));
            options.add(activity.getResources().getString(R.string.ambarella_setting_option_on));
            optionsName.add(activity.getResources().getString(R.string.ambarella_setting_option_on));
        }
    }

    /**
     * Compares key against each known key text from the resources in turn and returns the first
     * matching SenaCameraSetting id, or ID_NONE when none match. key must be non-null, because
     * key.equals is called on it.
     */
    public int getSettingId(MainActivity activity) {
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_photo_mode))) {
            return SenaCameraSetting.ID_PHOTO_MODE;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_video_mode))) {
            return SenaCameraSetting.ID_VIDEO_MODE;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_video_resolution))) {
            return SenaCameraSetting.ID_VIDEO_RESOLUTION;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_timelapse_interval))) {
            return SenaCameraSetting.ID_TIMELAPSE_INTERVAL;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_loop_recording_interval))) {
            return SenaCameraSetting.ID_LOOP_RECORDING_INTERVAL;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_exposure))) {
            return SenaCameraSetting.ID_EXPOSURE;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_white_balance))) {
            return SenaCameraSetting.ID_WHITE_BALANCE;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_digital_effect))) {
            return SenaCameraSetting.ID_DIGITAL_EFFECT;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_contrast_level))) {
            return SenaCameraSetting.ID_CONTRAST_LEVEL;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_saturation_level))) {
            return SenaCameraSetting.ID_SATURATION_LEVEL;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_sharpness_level))) {
            return SenaCameraSetting.ID_SHARPNESS_LEVEL;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_video_microphone_gain))) {
            return SenaCameraSetting.ID_VIDEO_MICROPHONE_GAIN;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_date_caption))) {
            return SenaCameraSetting.ID_DATE_CAPTION;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_spearker_sound_recording))) {
            return SenaCameraSetting.ID_SPEAKER_SOUND_RECODRDING;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_auto_cam_sleep))) {
            return SenaCameraSetting.ID_AUTO_CAM_SLEEP;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_date_format))) {
            return SenaCameraSetting.ID_DATE_FORMAT;
        } else
        if (key.equals(activity.getResources().getString(R.string.ambarella_setting_id_vignette_correct))) {
            return SenaCameraSetting.ID_VIGNETTE_CORRECT;
        }
        return SenaCameraSetting.ID_NONE;
    }

    /**
     * Clears both lists together so they stay aligned.
     */
    public void clearOptions() {
        options.clear();
        optionsName.clear();
    }
}
