/*
 * Walks the settings screens as a user would and checks afterwards that the camera and the screen
 * agree. Each test launches the app with a camera kind: 0 is the HTTP camera and 1 the Ambarella
 * one, as the test names show. It opens the settings from the live preview and taps rows found by
 * row, which scrolls the list and waits until the view is laid out and shown. After each screen
 * change, settle waits for the app's mode and progress bar and runs the clock on, so no tap lands
 * while a screen is loading.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import kankan.wheel.widget.WheelView;

/** Jobs: change a camera setting, restore the default settings, change the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void aListValueChangesTheHttpCameraSetting() throws Exception {
        // Both kinds run the same steps; only the key the camera keeps the video mode under
        // differs.
        changeVideoMode(0, "VideoMode");
    }

    @Test
    public void aListValueChangesTheAmbarellaCameraSetting() throws Exception {
        changeVideoMode(1, "video_mode");
    }

    @Test
    public void anOnOffSwitchChangesTheHttpCameraSetting() throws Exception {
        // Same steps for the date stamp switch, with the camera's key for it.
        switchDateStampOff(0, "DateCaption");
    }

    @Test
    public void anOnOffSwitchChangesTheAmbarellaCameraSetting() throws Exception {
        switchDateStampOff(1, "date_caption");
    }

    /** An on/off pair the camera lists as on, off is put in the order off, on, one name per option. */
    @Test
    public void anAmbarellaOnOffPairKeepsOneNamePerOption() throws Exception {
        // Kind -1 is enough here, because the activity only serves as the context for
        // resetOnOffSwitch.
        app = AppDriver.launch(-1, true);
        SenaAmbarellaCameraSetting setting = new SenaAmbarellaCameraSetting("date_caption", "on");
        // Options and names get the same on, off order, so they stay equal only if the reorder
        // moves both lists alike.
        for (String option : new String[] {"on", "off"}) {
            setting.getOptions().add(option);
            setting.getOptionsName().add(option);
        }
        setting.resetOnOffSwitch(app.activity);
        assertEquals(setting.getOptions(), setting.getOptionsName());
    }

    /**
     * No setting of either camera kind is shown as a wheel, multi-select or FM radio row, so an
     * existing row is given each of those types in turn. The dialogs change the value on the phone
     * only; the row shows it when the list is next refreshed.
     */
    @Test
    public void wheelMultiSelectAndFmRadioRowsApplyTheChosenValue() throws Exception {
        launch(1);
        openSettings();
        // Setting 13 is borrowed for the row; only its view type and values are changed in place.
        SenaCameraSetting gain = setting(13);
        int gainRow = app.activity.data.settings.indexOf(gain);

        gain.viewType = SenaCameraSetting.VIEW_TYPE_WHEEL_PICKER;
        row(R.id.lv_settings, gainRow, R.id.ll_setting_general).performClick();
        AlertDialog wheel = shownDialog();
        // Wheel item 2 is chosen, so the row must then show the name of reference value 2.
        find(wheel.getWindow().getDecorView(), WheelView.class).setCurrentItem(2);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentSettings.newInstance().updateFragment();
        assertRowShows(R.id.lv_settings, gainRow, gain.referenceValues.get(2).name);

        gain.viewType = SenaCameraSetting.VIEW_TYPE_LIST_VIEW_MULTI;
        // With current value 1, only item 1 starts checked. Tapping item 2 adds it, so the row
        // lists both names joined by " | ".
        gain.intCurrentValue = 1;
        row(R.id.lv_settings, gainRow, R.id.ll_setting_general).performClick();
        AlertDialog multi = shownDialog();
        ListView choices = multi.getListView();
        assertTrue(choices.isItemChecked(1));
        assertFalse(choices.isItemChecked(2));
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        multi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentSettings.newInstance().updateFragment();
        assertRowShows(R.id.lv_settings, gainRow, gain.referenceValues.get(1).name + " | " + gain.referenceValues.get(2).name);

        gain.viewType = SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET;
        // Reference values are cleared so the dialog works from region 1's minimum, maximum and
        // step.
        gain.referenceValues.clear();
        gain.intCurrentValue = 0;
        gain.valueMin = SenaCameraSetting.FMRADIO_REGION_MIN[1];
        gain.valueMax = SenaCameraSetting.FMRADIO_REGION_MAX[1];
        gain.valueStep = SenaCameraSetting.FMRADIO_REGION_STEP[1];
        row(R.id.lv_settings, gainRow, R.id.ll_setting_general).performClick();
        AlertDialog fm = shownDialog();
        View enable = fm.findViewById(R.id.iv_enable);
        assertFalse(enable.isSelected());
        // Enabling the row and pressing next fills in the lowest frequency, 87.5.
        enable.performClick();
        fm.findViewById(R.id.bt_fmradio_next).performClick();
        EditText frequency = (EditText) fm.findViewById(R.id.et_fmradio);
        assertEquals("87.5", frequency.getText().toString().trim());
        // 88.0 is 0.5 above 87.5, which is not a whole number of 0.2 steps, so the step message is
        // shown.
        frequency.setText("88.0");
        fm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.activity.getString(R.string.wrong_step, "87.5", " 0.2"), message(fm));
        // 108.5 is above 107.9, the top of region 1.
        frequency.setText("108.5");
        fm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.activity.getString(R.string.out_of_value_range, "87.5", ":", "107.9"), message(fm));
        // 99.5 is 12.0 above 87.5, or 60 steps of 0.2, so it is accepted and the dialog closes.
        frequency.setText("99.5");
        fm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(fm.isShowing());
        FragmentSettings.newInstance().updateFragment();
        assertRowShows(R.id.lv_settings, gainRow, "99.5");
    }

    @Test
    public void cancelInTheFmRadioDialogKeepsTheValueItHad() throws Exception {
        launch(1);
        openSettings();
        SenaCameraSetting gain = setting(13);
        gain.viewType = SenaCameraSetting.VIEW_TYPE_FMRADIO_PRESET;
        gain.referenceValues.clear();
        gain.valueMin = SenaCameraSetting.FMRADIO_REGION_MIN[1];
        gain.valueMax = SenaCameraSetting.FMRADIO_REGION_MAX[1];
        gain.valueStep = SenaCameraSetting.FMRADIO_REGION_STEP[1];
        // Both values start two steps above the minimum, so a change and its undo can be told
        // apart.
        gain.intCurrentValue = gain.intOrigValue = gain.valueMin + 2 * gain.valueStep;
        row(R.id.lv_settings, app.activity.data.settings.indexOf(gain), R.id.ll_setting_general).performClick();
        AlertDialog fm = shownDialog();
        find(fm.getWindow().getDecorView(), WheelView.class).setCurrentItem(5);
        // Turning the wheel writes the value at once, before any button is pressed: item 5 is the
        // minimum plus 5 steps.
        assertEquals(gain.valueMin + 5 * gain.valueStep, gain.intCurrentValue);
        fm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the cancel handling run before the value is read.
        app.idle(50);
        assertEquals(gain.intOrigValue, gain.intCurrentValue);
    }

    @Test
    public void restoringTheDefaultSettingsResetsTheAmbarellaCamera() throws Exception {
        launch(1);
        String key = app.activity.getString(R.string.ambarella_setting_id_date_caption);
        // Date caption is set off on the camera before the settings are read, so the row starts
        // off.
        app.camera.state.set(key, app.activity.getString(R.string.ambarella_setting_option_off));
        openSettings();
        assertFalse(switchOn(app.activity.data.settings.indexOf(setting(6))));
        app.activity.findViewById(R.id.ll_settings_default_setting).performClick();
        AlertDialog confirm = shownDialog();
        assertEquals(app.activity.getString(R.string.dialog_message_default_setting), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 10 s for a request naming default_setting to reach the camera.
        assertTrue(app.waitFor(() -> app.camera.state.requests.toString().contains("\"default_setting\""), 10000));
        settle(7);
        assertEquals(app.camera.state.settings.get(key).defaultValue, app.camera.state.value(key));
        // The switch ends on, since the camera now holds its default for this key and the row is
        // read back from the camera.
        assertTrue(switchOn(app.activity.data.settings.indexOf(setting(6))));
    }

    @Test
    public void theHttpCameraTakesANewWifiNameAndPassword() throws Exception {
        changeWifi(0);
    }

    @Test
    public void theAmbarellaCameraTakesANewWifiNameAndPassword() throws Exception {
        changeWifi(1);
    }

    @Test
    public void aWifiNameOrPasswordTheDialogRefusesLeavesTheCameraUnchanged() throws Exception {
        openWifiSettings(0);
        // A refused entry leaves its dialog open with the rule shown; Cancel then closes it.
        AlertDialog name = edit(1, "my_camera");
        assertTrue(name.isShowing());
        assertEquals(app.activity.getString(R.string.ssid_description), message(name));
        name.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog key = edit(2, "short1");
        assertTrue(key.isShowing());
        assertEquals(app.activity.getString(R.string.encryption_key_description), message(key));
        key.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(100);
        // No entry was accepted, so Apply stays off and no setwifi request reaches the camera.
        assertFalse(app.activity.findViewById(R.id.ll_wifi_settings_apply).isEnabled());
        assertEquals("CameraStandIn", app.camera.state.wifiSsid);
        assertFalse(app.camera.state.requests.toString().contains("setwifi"));
    }

    @Test
    public void settingRulesRefuseValuesOutOfRangeOrStepAndLockWhileRecording() throws Exception {
        launch(0);
        openSettings();
        SenaCameraSetting number = new SenaCameraSetting();
        number.valueType = SenaCameraSetting.VALUE_TYPE_INT;
        number.valueMin = 10;
        number.valueMax = 50;
        number.valueStep = 5;
        // Range 10 to 50 in steps of 5: 55 is over the top.
        assertEquals(app.activity.getString(R.string.out_of_value_range, "10", ":", "50"), number.isValidFromStringDialog(app.activity, "55"));
        // 22 is 12 above the minimum, which is not a multiple of 5.
        assertEquals(app.activity.getString(R.string.wrong_step, "10", "5"), number.isValidFromStringDialog(app.activity, "22"));
        assertNull(number.isValidFromStringDialog(app.activity, "25"));
        // An accepted value is stored, and its wheel index is (25 - 10) / 5 = 3.
        assertEquals(25, number.intCurrentValue);
        assertEquals(3, number.getNumericWheelAdapterIndexWithIntValue());
        number.intCurrentValue = 27;
        // 27 is off the steps, so no wheel index matches.
        assertEquals(-1, number.getNumericWheelAdapterIndexWithIntValue());

        SenaCameraSetting text = new SenaCameraSetting();
        // Without VALUE_TYPE_INT, min and max limit the text's length: 5 characters is over 4, and
        // the value stays unset.
        text.valueMin = 2;
        text.valueMax = 4;
        assertEquals(app.activity.getString(R.string.out_of_length_range, "2", ":", "4"), text.isValidFromStringDialog(app.activity, "abcde"));
        assertNull(text.stringCurrentValue);

        // While the camera records, its recording settings are locked and their rows do nothing.
        app.activity.statusCamera = 1;
        // Setting 4, the video mode row changeVideoMode uses, is locked, while setting 9, the
        // Wi-Fi row, stays enabled.
        assertFalse(setting(4).checkEnabled(app.activity));
        assertTrue(setting(9).checkEnabled(app.activity));
        row(R.id.lv_settings, app.activity.data.settings.indexOf(setting(5)), R.id.ll_setting_general).performClick();
        app.idle(200);
        // The tap on setting 5 leaves the app in mode 7, and no dialog opens.
        assertEquals(7, app.activity.mode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        app.activity.statusCamera = 0;
        app.activity.data.camera.sd0Status = 1;
        // With recording stopped, sd0Status 1 still locks setting 10.
        assertFalse(setting(10).checkEnabled(app.activity));
    }

    // ---- steps -------------------------------------------------------------------------------

    /** Settings, video mode row, the next value on the setting items screen, back. */
    private void changeVideoMode(int kind, String cameraKey) throws Exception {
        launch(kind);
        openSettings();
        SenaCameraSetting videoMode = setting(4);
        // Picks the value after the current one, wrapping round: with 3 values and the current one
        // at index 2, (2 + 1) % 3 picks index 0.
        int position = (videoMode.getReferenceValueIndexWithIntValue(false) + 1) % videoMode.referenceValues.size();
        String expected = videoMode.referenceValues.get(position).stringValue;
        String name = videoMode.referenceValues.get(position).name;
        // The camera must not hold this value already, or the later wait would prove nothing.
        assertFalse(expected.equals(app.camera.state.value(cameraKey)));
        row(R.id.lv_settings, app.activity.data.settings.indexOf(videoMode), R.id.ll_setting_general).performClick();
        // Mode 9 is the setting items screen, which must list the value's name.
        settle(9);
        assertTrue(app.screen().contains("[" + name + "]"));
        row(R.id.lv_setting_items, position, R.id.ll_setting_item).performClick();
        // Waits up to 10 s for the camera to hold the new value.
        assertTrue(app.waitFor(() -> expected.equals(app.camera.state.value(cameraKey)), 10000));
        settle(9);
        app.activity.findViewById(R.id.ll_setting_items_back).performClick();
        settle(7);
        // Back on the settings list, the row shows the chosen name.
        assertRowShows(R.id.lv_settings, app.activity.data.settings.indexOf(setting(4)), name);
    }

    private void switchDateStampOff(int kind, String cameraKey) throws Exception {
        launch(kind);
        openSettings();
        int position = app.activity.data.settings.indexOf(setting(6));
        // The first reference value is taken as off, the value the camera must hold after the tap.
        String off = setting(6).referenceValues.get(0).stringValue;
        assertTrue(switchOn(position));
        // Taps whichever of the two views the row shows, chosen the same way switchOn reads it.
        View image = row(R.id.lv_settings, position, R.id.iv_setting_on_off_switch);
        (image.getVisibility() == View.VISIBLE ? image : row(R.id.lv_settings, position, R.id.sw_setting_on_off_switch)).performClick();
        assertTrue(app.waitFor(() -> off.equals(app.camera.state.value(cameraKey)), 10000));
        settle(7);
        assertFalse(switchOn(position));
    }

    private void changeWifi(int kind) throws Exception {
        openWifiSettings(kind);
        // Apply starts off and is enabled only once an edit has been accepted.
        assertFalse(app.activity.findViewById(R.id.ll_wifi_settings_apply).isEnabled());
        // An accepted entry closes its dialog, so isShowing is false.
        assertFalse(edit(1, "Trail Cam-2").isShowing());
        assertFalse(edit(2, "newpass99").isShowing());
        assertRowShows(R.id.lv_wifi_settings, 1, "Trail Cam-2");
        assertTrue(app.activity.findViewById(R.id.ll_wifi_settings_apply).isEnabled());
        app.activity.findViewById(R.id.ll_wifi_settings_apply).performClick();
        AlertDialog confirm = shownDialog();
        assertEquals(app.activity.getString(R.string.dialog_message_apply_wifi_settings), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After applying, the camera holds the new name and the app drops the connection, back in
        // mode 1 with Wi-Fi status 0.
        assertTrue(app.waitFor(() -> "Trail Cam-2".equals(app.camera.state.wifiSsid) && app.activity.statusWifi == 0 && app.activity.mode == 1, 10000));
        assertEquals("newpass99", app.camera.state.wifiPassword);
        assertEquals(app.activity.getString(R.string.toast_reconnect), ShadowToast.getTextOfLatestToast());
    }

    private void launch(int kind) throws Exception {
        app = AppDriver.launch(kind, true);
        // Only the Wi-Fi status is waited for here, up to 20 s; settle(1) then waits for mode 1
        // and the progress bar.
        assertTrue(app.waitFor(() -> app.activity.statusWifi == 1, 20000));
        settle(1);
    }

    /** Opens the live preview and presses its Set button, as the user reaches the settings. */
    private void openSettings() throws Exception {
        app.activity.findViewById(R.id.iv_dashboard_preview).performClick();
        // Mode 10 is expected after the preview tap and mode 7 after Set.
        settle(10);
        app.activity.findViewById(R.id.iv_live_preview_menu_set).performClick();
        settle(7);
    }

    private void openWifiSettings(int kind) throws Exception {
        launch(kind);
        openSettings();
        // The Wi-Fi row's text-view area, not its general area, opens the Wi-Fi screen, which is
        // mode 8.
        row(R.id.lv_settings, app.activity.data.settings.indexOf(setting(9)), R.id.ll_setting_text_view_operation).performClick();
        settle(8);
        // That screen shows the camera's current Wi-Fi name.
        assertTrue(app.screen().contains("[" + app.camera.state.wifiSsid + "]"));
    }

    /**
     * Lets the screen the app switched to start and read the camera, then lets the app's short
     * delays run out (the fake clock stands still otherwise), as they do before a user taps again.
     */
    private void settle(int mode) throws Exception {
        // Commits fragment changes still queued, so the screen being waited for is already in
        // place.
        app.activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue("mode " + mode, app.waitFor(() -> app.activity.mode == mode && app.activity.statusProgressBar == 0, 30000));
        // The progress bar is checked again after the idle, so a load started by a delay that ran
        // out fails here.
        app.idle(500);
        assertEquals(0, app.activity.statusProgressBar);
    }

    /** Taps the Wi-Fi row with the id, types the text and presses OK; returns the dialog. */
    private AlertDialog edit(int id, String value) throws Exception {
        // The row position is looked up from the setting's id, since the id is not itself the
        // position.
        row(R.id.lv_wifi_settings, app.activity.data.getSettingIndexWithID(id), R.id.ll_setting_general).performClick();
        AlertDialog dialog = shownDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the OK checks run; a refused entry keeps the dialog showing, which callers test.
        app.idle(100);
        return dialog;
    }

    /** The dialog the app opened last, once shown (its OK checks are set up then). */
    private AlertDialog shownDialog() throws Exception {
        // The dialog is shown only after the app's short delay, so the clock is run on first.
        app.idle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private SenaCameraSetting setting(int id) {
        for (SenaCameraSetting s : app.activity.data.settings) {
            if (s.id == id) {
                return s;
            }
        }
        // Fails with the missing id rather than returning null.
        throw new AssertionError("no setting " + id);
    }

    /** The view with the id in the list's row at the position, once the row is laid out and shown. */
    private View row(int listId, int position, int viewId) throws Exception {
        ListView list = (ListView) app.activity.findViewById(listId);
        // setSelection scrolls the row into the laid-out part of the list, whose children are
        // counted from the first visible position.
        list.setSelection(position);
        // An array, so the lambda can hand the view out.
        View[] found = new View[1];
        assertTrue("row " + position, app.waitFor(() -> {
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            found[0] = row == null ? null : row.findViewById(viewId);
            // The view's parent must be shown too, not just the view itself.
            return found[0] != null && ((View) found[0].getParent()).isShown();
        }, 3000));
        return found[0];
    }

    private void assertRowShows(int listId, int position, String text) throws Exception {
        String[] shown = new String[1];
        // The text is polled for up to 3 s. The result of waitFor is ignored, so the assertEquals
        // below reports the last text seen.
        app.waitFor(() -> text.equals(shown[0] = ((TextView) row(listId, position, R.id.tv_setting_general)).getText().toString().trim()), 3000);
        assertEquals(text, shown[0]);
    }

    /** What the on/off row shows: its switch, or the image standing in for it. */
    private boolean switchOn(int position) throws Exception {
        View image = row(R.id.lv_settings, position, R.id.iv_setting_on_off_switch);
        // The image's visibility decides which of the two views the row is using.
        return image.getVisibility() == View.VISIBLE ? image.isSelected()
                : ((SwitchCompat) row(R.id.lv_settings, position, R.id.sw_setting_on_off_switch)).isChecked();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message holds the text passed as the dialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Searches depth first, the view itself before its children and the children in order; returns
     * null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
