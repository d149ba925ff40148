package com.cyteno.senacamera;
import android.support.v4.app.FragmentActivity;
import com.cyteno.senacamera.data.SenaCameraData;

/**
 * Main activity. It turns camera responses into UI messages and maps camera setting ids and
 * options to display strings.
 */
public class MainActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks{

    public SenaCameraData data;
    /**
     * Chooses which UI message follows a settings read. Only 0, 1, 7, 8, 9 and 10 have their own
     * branch. Every other value goes to the dashboard.
     */
    public int mode;

    /**
     * Sends the UI message that fits the current mode after the settings and their values were read
     */
    public void applyAmbarellaResponseAfterGettingSettingsAndSettingValues(){
        switch (mode){
            // Modes 0 and 1 share the dashboard path. The SD card status is checked only in these
            // modes, not in the default branch.
            case 0:
            case 1:
                // Back to dashboard
                sendMessageOfAmbarellaMoveToDashboard();
                // SD card status 3 asks the user to format the card
                if(data.camera.sd0Status == 3)
                    sendMessageOfAmbarellaOpenCheckFormatSDCard();
                break;
            case 7:
                sendMessageOfAmbarellaFragmentSettingsUpdate();
                break;
            case 8:
                sendMessageOfAmbarellaFragmentWifiSettingsUpdate();
                break;
            case 9:
                sendMessageOfAmbarellaFragmentSettingItemsUpdate();
                break;
            case 10:
                // The message depends on the resumed flag of the instance that newInstance()
                // returns. When it is false, the resume is finished instead of the preview being
                // updated.
                if(FragmentLivePreview.newInstance().resumed)
                    sendMessageOfAmbarellaFragmentLivePreviewUpdate();
                else {
                    sendMessageOfAmbarellaFragmentLivePreviewFinishResume();
                }
                break;
            // Any mode not listed above also goes back to the dashboard, but it skips the SD card
            // format check.
            default:
                sendMessageOfAmbarellaMoveToDashboard();
                break;
        }
    }
    /**
     * Maps a setting id to its display name by comparing it with string resources. An id that
     * matches nothing is returned unchanged. A null id throws, because equals is called on it.
     */
    public String getAmbarellaCameraSettingName(String SettingId){
        if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_photo_mode)))
            return getResources().getString(R.string.photo_mode);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_mode)))
            return getResources().getString(R.string.video_mode);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_resolution)))
            return getResources().getString(R.string.video_resolution);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_timelapse_interval)))
            return getResources().getString(R.string.timelapse_interval);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_loop_recording_interval)))
            return getResources().getString(R.string.loop_recording_interval);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_microphone_gain)))
            return getResources().getString(R.string.video_microphone_gain);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_exposure)))
            return getResources().getString(R.string.exposure);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_white_balance)))
            return getResources().getString(R.string.white_balance);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_digital_effect)))
            return getResources().getString(R.string.digital_effect);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_contrast_level)))
            return getResources().getString(R.string.contrast_level);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_saturation_level)))
            return getResources().getString(R.string.saturation_level);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_sharpness_level)))
            return getResources().getString(R.string.sharpness_level);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_date_caption)))
            return getResources().getString(R.string.date_caption);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_spearker_sound_recording)))
            return getResources().getString(R.string.speaker_sound_recording);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_auto_cam_sleep)))
            return getResources().getString(R.string.auto_cam_sleep);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_date_format)))
            return getResources().getString(R.string.date_format);
        else
            return SettingId;
    }
    /**
     * Maps an option of a setting to display text. Any option with no match, or that fails to
     * parse, falls through and is returned unchanged.
     */
    public String getAmbarellaCameraSettingOptionName(String SettingId, String SettingOption){
        if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_photo_mode))) {
            if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_photo_mode_single)))
                return getResources().getString(R.string.single_shot);
            else if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_photo_mode_burst)))
                return getResources().getString(R.string.burst_shot);
        } else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_mode))) {
            if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_video_mode_normal)))
                return getResources().getString(R.string.normal_recording_mode);
            else if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_video_mode_timelapse)))
                return getResources().getString(R.string.timelapse_mode);
            else if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_video_mode_loop_record)))
                return getResources().getString(R.string.loop_recording_mode);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_video_resolution))) {
            // Each resolution option maps to its own paired "_name" resource, not to a generic
            // label.
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_3840x2160_30P)))
                return getString(R.string.ambarella_setting_option_video_resolution_3840x2160_30P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_2560x1440_30P)))
                return getString(R.string.ambarella_setting_option_video_resolution_2560x1440_30P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_1920x1080_60P)))
                return getString(R.string.ambarella_setting_option_video_resolution_1920x1080_60P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_1920x1080_30P)))
                return getString(R.string.ambarella_setting_option_video_resolution_1920x1080_30P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_HDR_2560x1440_30P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_HDR_2560x1440_30P_name
                        );
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_HDR_1920x1080_30P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_HDR_1920x1080_30P_name
                        );
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_60P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_60P_name
                        );
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_30P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_30P_name
                        );
        } else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_timelapse_interval))) {
            // A non-numeric interval throws here. The exception is swallowed, so the raw option is
            // returned.
            try {
                int timelapseinterval = Integer.parseInt(SettingOption);
                // Only values above 1 get the plural unit. 1, 0 and negative values get the
                // singular unit. The original text is kept, not the parsed number, so "05" shows
                // as "05" plus the plural unit.
                if(timelapseinterval > 1)
                    return String.format("%s%s", SettingOption, getString(R.string.unit_secs));
                else
                    return String.format("%s%s", SettingOption, getString(R.string.unit_sec));
            } catch (Exception e) {}
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_loop_recording_interval))) {
            // Loop intervals are expected as seconds with a trailing "s". Any other form is
            // returned unchanged.
            if(SettingOption.endsWith("s")) {
                String stempminutes = SettingOption.substring(0, SettingOption.length() - 1);
                try {
                    // Integer division by 60 turns seconds into minutes and drops any remainder.
                    // For example, "300s" gives 5 and the plural unit, "90s" gives 1 and the
                    // singular unit, and "30s" gives 0 and the singular unit.
                    int minutes = Integer.parseInt(stempminutes)/60;
                    if(minutes > 1)
                        return String.format("%d%s", minutes, getString(R.string.unit_mins));
                    else
                        return String.format("%d%s", minutes, getString(R.string.unit_min));
                } catch (Exception e) {}
            }
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_video_microphone_gain))) {
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_low)))
                return getString(R.string.low);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_medium)))
                return getString(R.string.medium);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_high)))
                return getString(R.string.high);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_white_balance))) {
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_auto)))
                return getString(R.string.white_balance_auto);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_sunny)))
                return getString(R.string.white_balance_sunny);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_cloudy)))
                return getString(R.string.white_balance_cloudy);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_clear_blue_sky)))
                return getString(R.string.white_balance_clear_blue_sky);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_incandescent)))
                return getString(R.string.white_balance_incandescent);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_digital_effect))) {
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_digital_effect_natural)))
                return getString(R.string.digital_effect_natural);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_digital_effect_vivid)))
                return getString(R.string.digital_effect_vivid);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_digital_effect_bw)))
                return getString(R.string.digital_effect_bw);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_sharpness_level))) {
            // Sharpness options are compared with the microphone gain low, medium and high option
            // strings, and they map to the same low, medium and high labels.
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_low)))
                return getString(R.string.low);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_medium)))
                return getString(R.string.medium);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_high)))
                return getString(R.string.high);
        } else if (
                SettingId.equals(getString(R.string.ambarella_setting_id_exposure))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_contrast_level))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_sharpness_level))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_date_caption))
                        || SettingId.equals(
                                getString(
                                        R.string.ambarella_setting_id_spearker_sound_recording
                                )
                        )
                        || SettingId.equals(getString(R.string.ambarella_setting_id_auto_cam_sleep))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_date_format))
        ) {}
        // Reached when an id or option matches nothing. The camera's own option string is shown as
        // sent.
        return SettingOption;
    }
}
